/*
 * Exercises MainActivity's pages away from the day view, checking each by the pager position it
 * lands on and the texts it shows. Before each test an ApiServer is started and its url put in the
 * saints.api.url system property; after each test the property is cleared and the server stopped.
 * Navigation goes through the toolbar menu, through the drawer via Screens.drawer, or through the
 * activity's show methods. Bookmarks are set through the data manager, so only the page under test
 * is driven by hand. The later tests cover import results, the notification settings' dependent
 * entries and the order in which Back closes the drawer, leaves a section and finally ends the
 * activity.
 */
package com.bridedor.saints;

import static app.model.AppConstants.ABOUT;
import static app.model.AppConstants.BOOKMARKS;
import static app.model.AppConstants.DAY;
import static app.model.AppConstants.IMPORT_NAMES;
import static app.model.AppConstants.NAME;
import static app.model.AppConstants.SEARCH;
import static app.model.AppConstants.SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.Bookmark;
import app.names2.DateUtils2;

import com.bridedor.saints.apiserver.ApiServer;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sections reached from the toolbar and the drawer: search, bookmarks, import, settings, about and Back. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    private ApiServer server;

    /** The pages beside the details and the age game ask the API: the stand-in server answers. */
    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("saints.api.url", server.url());
    }

    @After
    public void stopServer() {
        // Clearing the property before stopping the server leaves no url pointing at a stopped
        // server for later tests in the same JVM.
        System.clearProperty("saints.api.url");
        server.stop();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchFeaturesTheExactNameAndOpensItsDetails() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Screens.idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search action is expanded first so its SearchView exists. setQuery with submit set
        // to true runs the search as if the query had been entered.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Screens.idle();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("marie", true);
        Screens.idle();

        assertEquals(SEARCH.getPosition(), Screens.page(main));
        LinearLayout featured = main.findViewById(R.id.searchResultsFeatured);
        // Featured results are the entries whose name equals the query ignoring case, in date
        // order, each with its day and month and the almanach mark where it applies. Other names
        // containing the query follow, alphabetically.
        assertEquals(Arrays.asList("Marie (01/01) \u2698", "Marie (15/08) \u2698", "Marie (12/09)"), Screens.texts(featured));
        assertEquals(Arrays.asList("Antoine-Marie (05/07)", "Jean-Marie (04/08) \u2698", "Louis-Marie (28/04)",
                "Marguerite-Marie (16/10)", "Mariette (06/07) \u2698"), Screens.texts(main.findViewById(R.id.searchResultsNotFeatured)));

        // Child 1 is Marie of 15/08; tapping a result opens the NAME page with that entry's
        // details.
        featured.getChildAt(1).performClick();
        Screens.idle();
        assertEquals(NAME.getPosition(), Screens.page(main));
        assertEquals("Marie", text(main, R.id.nameLabel));

        // a recreated activity (a rotation) restores the search page, which still gets the query
        main = controller.recreate().get();
        Screens.idle();
        main.showSearch();
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("marie", true);
        Screens.idle();
        assertEquals(3, Screens.texts(main.findViewById(R.id.searchResultsFeatured)).size());
    }

    @Test
    public void withoutBookmarksTheirPageOffersImportAndSearch() throws Exception {
        MainActivity main = Screens.start();
        // A fresh state has no bookmarks, so the empty panel is visible with its import and search
        // shortcuts.
        Screens.drawer(main, R.string.title_bookmarks);
        assertEquals(BOOKMARKS.getPosition(), Screens.page(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookmarksEmptyNames).getVisibility());
        // The search shortcut is looked up before leaving the page and clicked afterwards; it
        // still opens SEARCH with the toolbar search expanded.
        View search = main.findViewById(R.id.bookmarksEmptyNamesSearch);

        main.findViewById(R.id.bookmarksEmptyNamesPlus).performClick();
        assertEquals(IMPORT_NAMES.getPosition(), Screens.page(main));
        search.performClick();
        assertEquals(SEARCH.getPosition(), Screens.page(main));
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isActionViewExpanded());
    }

    @Test
    public void bookmarksAreGroupedByTheirComingDates() throws Exception {
        MainActivity main = Screens.start();
        // The labels are given lower-case and without accents, yet Geneviève is found and shown
        // with its accent.
        main.getDataManager().bookmarkLabels(new HashSet<>(Arrays.asList("basile", "genevieve", "ginette")));
        Screens.drawer(main, R.string.title_bookmarks);

        // each heading names a date; the names fêted then follow it
        Map<Date, Set<String>> groups = new LinkedHashMap<>();
        Set<String> group = null;
        LinearLayout list = main.findViewById(R.id.bookmarksList);
        // The children are heading TextViews, each parsed as a full date, followed by Buttons for
        // the names fêted that day. Each heading starts a new sorted group, and the Buttons after
        // it join that group.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            if (item instanceof Button) {
                group.add(item.getText().toString());
            } else {
                groups.put(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).parse(item.getText().toString()), group = new TreeSet<>());
            }
        }
        List<Date> dates = new ArrayList<>(groups.keySet());
        // Geneviève and Ginette share a date, so three bookmarks give two headings, which must be
        // in ascending order.
        assertEquals(2, dates.size());
        assertTrue(dates.toString(), dates.get(0).before(dates.get(1)));
        SimpleDateFormat monthDay = new SimpleDateFormat("MM-dd", Locale.getDefault());
        for (Date date : dates) {
            // The group dated 2 January holds Basile alone; the other group holds Geneviève and
            // Ginette.
            assertEquals(monthDay.format(date).equals("01-02") ? Set.of("Basile") : Set.of("Geneviève", "Ginette"), groups.get(date));
        }
    }

    @Test
    public void aNameFetedTodayIsListedUnderToday() throws Exception {
        MainActivity main = Screens.start();
        // The comparison below only holds if getToday carries no time of day, since parsing the
        // heading yields midnight.
        Date today = main.getDataManager().getToday();
        // Bookmarking the label of today's first name must put today's heading at the top of the
        // list.
        main.getDataManager().bookmarkLabels(new HashSet<>(Set.of(((Bookmark) main.getDataManager().loadNames(today).get(0)).getLabel())));
        Screens.drawer(main, R.string.title_bookmarks);
        String heading = ((TextView) ((LinearLayout) main.findViewById(R.id.bookmarksList)).getChildAt(0)).getText().toString();
        assertEquals(today, new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).parse(heading));
    }

    @Test
    public void bookmarksChangedOnTheDetailsOrImportPagesAreMarkedOnTheCalendar() throws Exception {
        MainActivity main = Screens.start();
        main.getDataManager().selectNameById(1); // Marie, 1 January
        Bookmark marie = main.getDataManager().getSelectedName();
        main.showNameDetails(marie);
        Screens.idle();
        CompactCalendarView calendar = main.findViewById(R.id.calendarView);
        // Bookmarked names appear on the calendar at their next occurrence from today, so that is
        // the date where events are looked up.
        Date next = DateUtils2.nextOccurrence(marie.getDate(), main.getDataManager().getToday());

        // The details page's bookmark button toggles: one tap adds the calendar event and a second
        // removes it. Importing the name then marks it again, so both pages update the calendar.
        main.findViewById(R.id.nameBookmark).performClick();
        assertEquals(1, calendar.getEvents(next).size());
        main.findViewById(R.id.nameBookmark).performClick();
        assertTrue(calendar.getEvents(next).isEmpty());

        main.showImportNames();
        Screens.idle();
        ((EditText) main.findViewById(R.id.importNamesInput)).setText("Marie");
        main.findViewById(R.id.importNamesButton).performClick();
        assertEquals(1, calendar.getEvents(next).size());
    }

    @Test
    public void importBookmarksKnownNamesAndReportsUnknownOnes() throws Exception {
        MainActivity main = Screens.start();
        main.showImportNames();
        Screens.idle();
        assertEquals(IMPORT_NAMES.getPosition(), Screens.page(main));
        EditText input = main.findViewById(R.id.importNamesInput);
        // Names may be separated by commas or newlines. Known names are bookmarked and echoed as
        // typed, so ginette stays lower-case, and unknown names are listed separately.
        input.setText("Basile, ginette\nZorglub");
        main.findViewById(R.id.importNamesButton).performClick();
        assertEquals("Ajoutés à vos favoris : Basile, ginette\nPrénoms inconnus du calendrier : Zorglub", text(main, R.id.importNamesResult));
        assertTrue(main.getDataManager().hasBookmarkedLabel("basile"));
        assertTrue(main.getDataManager().hasBookmarkedLabel("ginette"));

        // Importing a name that is already bookmarked reports it as such instead of adding it
        // again.
        input.setText("Basile");
        main.findViewById(R.id.importNamesButton).performClick();
        assertEquals("Déjà dans vos favoris : Basile", text(main, R.id.importNamesResult));
    }

    @Test
    public void turningNotificationsOffDisablesTheirEntries() throws Exception {
        // The notification permission is granted before launch. The test expects notifications on
        // and the time entry enabled to start with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Screens.start();
        Screens.drawer(main, R.string.title_settings);
        assertEquals(SETTINGS.getPosition(), Screens.page(main));
        // The settings page is a framework PreferenceFragment placed by the pager's adapter. It is
        // found under the android:switcher:<container id>:<position> tag that FragmentPagerAdapter
        // gives its fragments.
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + SETTINGS.getPosition());
        CheckBoxPreference enabled = (CheckBoxPreference) settings.findPreference("pref_notification_enable_key");
        assertTrue(enabled.isChecked());
        assertTrue(settings.findPreference("pref_notification_time_key").isEnabled());

        ListView list = settings.getView().findViewById(android.R.id.list);
        // The checkbox is toggled by clicking its row in the preference list, as a user would.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == enabled) {
                list.performItemClick(null, i, 0);
            }
        }
        Screens.idle();
        assertFalse(enabled.isChecked());
        assertEquals(main.getString(R.string.pref_summary_notification_enable_false), enabled.getSummary());
        // With notifications off, the summary switches to its false text and the time, type and
        // test entries are all disabled.
        for (String key : new String[]{"pref_notification_time_key", "pref_notification_type_key", "pref_notification_test_key"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
    }

    @Test
    public void backClosesTheOpenDrawerAndStaysOnThePage() throws Exception {
        MainActivity main = Screens.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the navigation button among them
        // opens the drawer, and settle runs the animation.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the menu button
            }
        }
        Screens.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, Back only closes it: the page stays on DAY and the activity keeps
        // running.
        main.onBackPressed();
        Screens.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(DAY.getPosition(), Screens.page(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backFromAnotherSectionReturnsToTheDayAndAboutShowsTheVersion() throws Exception {
        MainActivity main = Screens.start();
        Screens.drawer(main, R.string.title_about);
        assertEquals(ABOUT.getPosition(), Screens.page(main));
        assertEquals("v1.0", text(main, R.id.version));

        // From another section, Back first returns to DAY. Only a second Back, on the day page,
        // finishes the activity.
        main.onBackPressed();
        assertEquals(DAY.getPosition(), Screens.page(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
