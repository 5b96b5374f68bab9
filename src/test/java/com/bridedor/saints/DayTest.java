/*
 * Drives MainActivity's day page through Screens in three tests: swiping the pager between days,
 * adding and removing a custom name in edit mode, and reaching a day from the month calendar.
 * assertShowsDay is the common check: it compares the page title and the listed names with what
 * the activity's data manager loads for the same date. The pager rests on DAY with NEXT_DAY and
 * PREVIOUS_DAY beside it. A move to either neighbour must change the date and bring the pager back
 * to DAY.
 */
package com.bridedor.saints;

import static app.model.AppConstants.DAY;
import static app.model.AppConstants.NEXT_DAY;
import static app.model.AppConstants.PREVIOUS_DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.model.Bookmark;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The day page, its custom names and the calendar leading to it. */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

    /** Checks that the day page shows this date's names, the main ones marked. */
    private static void assertShowsDay(MainActivity main, Date date) {
        String title = ((TextView) main.findViewById(R.id.layout_date_title)).getText().toString().toLowerCase(Locale.getDefault());
        // The title must contain the formatted date, compared lower-cased in the default locale.
        // The failure message is the title itself.
        assertTrue(title, title.contains(new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date).toLowerCase(Locale.getDefault())));
        List<String> names = new ArrayList<>();
        for (Object name : main.getDataManager().loadNames(date)) {
            names.add(((Bookmark) name).getName() + (((Bookmark) name).isAlmanach() ? " \u2698" : ""));
        }
        // Both lists are sorted before comparing, so only the names and their marks matter, not
        // their order on screen.
        names.sort(null);
        List<String> shown = Screens.texts(main.findViewById(R.id.layout_titles));
        shown.sort(null);
        assertEquals(names, shown);
    }

    private static Date plusDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls over months and years: 31 December plus one day gives 1 January of
        // the next year.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    @Test
    public void aSwipeMovesTheDayPageOneDay() throws Exception {
        MainActivity main = Screens.start();
        Date today = main.getDataManager().getSelectedDate();
        assertShowsDay(main, today);

        ViewPager pager = main.findViewById(R.id.container);
        pager.setCurrentItem(NEXT_DAY.getPosition(), true);
        // The smooth scroll only ends once settle has stepped it through. The pager is then back
        // on DAY while its contents have moved one day forward.
        Screens.settle(pager);
        assertEquals(DAY.getPosition(), pager.getCurrentItem());
        assertShowsDay(main, plusDays(today, 1));

        pager.setCurrentItem(PREVIOUS_DAY.getPosition(), true);
        Screens.settle(pager);
        assertEquals(DAY.getPosition(), pager.getCurrentItem());
        assertShowsDay(main, today);
    }

    @Test
    public void aCustomNameIsAddedToTheDayAndRemovedAgain() throws Exception {
        MainActivity main = Screens.start();
        LinearLayout list = main.findViewById(R.id.layout_titles);
        // fab_edit turns on edit mode, in which the list's last row adds a custom name through the
        // CustomNameAddDialog fragment.
        main.findViewById(R.id.fab_edit).performClick();
        list.getChildAt(list.getChildCount() - 1).performClick();
        Screens.idle();
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CustomNameAddDialog")).getView();
        View confirm = dialog.findViewById(R.id.buttonConfirm);
        // Confirm stays disabled while the name field is empty and becomes enabled once text is
        // typed.
        assertFalse(confirm.isEnabled());
        ((EditText) dialog.findViewById(R.id.nameInput)).setText("Zoé");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // idleFor lets 100 ms of main-looper time pass so that work posted after the confirm runs.
        // The new name is then listed with the almanach mark.
        Screens.idleFor(100);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("Zoé \u2698"));

        main.findViewById(R.id.fab_edit).performClick();
        // In edit mode each name row is a LinearLayout whose first text is the name and whose
        // second child removes it. The removal waits for the positive button of an AlertDialog.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof LinearLayout && Screens.texts((LinearLayout) row).get(0).startsWith("Zoé")) {
                ((LinearLayout) row).getChildAt(1).performClick();
            }
        }
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(Screens.texts(list).contains("Zoé \u2698"));
        // After the removal the page again matches exactly what the data manager loads for the
        // selected date.
        assertShowsDay(main, main.getDataManager().getSelectedDate());
    }

    @Test
    public void afterAQuickRelaunchTheFirstCalendarTapShowsTheMonth() throws Exception {
        // A first activity is backed out of and destroyed, then a second starts at once. The first
        // calendar tap on the new activity must still show the current month in the toolbar title.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        MainActivity main = Screens.start(); // within ten minutes of the pause
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_calendar, 0);
        Screens.idle();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date()).toLowerCase(Locale.getDefault()),
                toolbar.getTitle().toString().trim().toLowerCase(Locale.getDefault()));
    }

    @Test
    public void aCalendarDayTapShowsThatDay() throws Exception {
        MainActivity main = Screens.start();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_calendar, 0);
        Screens.idle();
        CompactCalendarView calendar = main.findViewById(R.id.calendarView);
        // drawn once, as on screen, which places its grid: a row of day names, then weeks from Monday
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar day = Calendar.getInstance();
        day.setTime(main.getDataManager().getSelectedDate());
        // target stays in 1..28, so it exists in every month, and it always differs from the
        // selected day: 15 gives 16, 28 gives 1 and 31 gives 4.
        int target = day.get(Calendar.DAY_OF_MONTH) % 28 + 1;
        day.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (value + 5) % 7 maps it to Monday 0
        // through Sunday 6, the column of the 1st. For a month starting on a Wednesday (4) the
        // offset is 2, so target 16 falls in cell 17: column 3, week row 2.
        int cell = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + target - 1;
        // Each coordinate is the centre of its cell, taking the view as 7 equal columns and 7
        // equal rows; y adds 1 to skip the day-name row. For cell 17 that is 3.5 column widths
        // across and 3.5 row heights down. getWidth()/7 is integer division.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7), y = (cell / 7 + 1.5f) * (calendar.getHeight() / 7);
        // A down and an up event 50 ms apart at the same point make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();

        day.set(Calendar.DAY_OF_MONTH, target);
        // The tap leads back to the DAY page, showing the tapped day of the same month.
        assertEquals(DAY.getPosition(), Screens.page(main));
        assertShowsDay(main, day.getTime());
    }
}
