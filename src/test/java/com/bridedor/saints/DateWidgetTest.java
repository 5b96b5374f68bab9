/*
 * Tests the DateWidget home-screen widget and its configuration activity under Robolectric's
 * AppWidgetManager shadow. A widget created through the shadow is filled straight away, so its
 * views can be read back and compared with what NameBrain loads for today. The provider also keeps
 * a repeating refresh alarm; text reads the inflated views and alarms keeps only the live alarms
 * aimed at DateWidget. Configuration stores the chosen layout per widget id in the DateWidget
 * preferences file. Deleting and disabling the widget undo what was stored and scheduled.
 */
package com.bridedor.saints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.Bookmark;
import app.names.NameBrain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    private String text(int widget, int id) {
        // The shadow applies the widget's RemoteViews to a real view tree, so ordinary
        // findViewById works on it.
        return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(id)).getText().toString();
    }

    private List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> live = new ArrayList<>();
        // Keeps only alarms whose PendingIntent is still live and targets DateWidget, so cancelled
        // alarms and alarms set by other parts of the app do not count.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()
                    && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DateWidget.class.getName())) {
                live.add(alarm);
            }
        }
        return live;
    }

    @Test
    public void widgetShowsTodayAndADoubleTapOpensTheApp() {
        int id = shadowOf(manager).createWidget(DateWidget.class, R.layout.date_widget);
        List<Bookmark> today = new NameBrain(app).loadNames(new Date());
        String date = new SimpleDateFormat("d MMMM", Locale.getDefault()).format(new Date());
        // The date is compared trimmed and lower-cased, so surrounding spaces and the case of the
        // month name in the layout do not matter.
        assertEquals(date.toLowerCase(Locale.getDefault()), text(id, R.id.monthname).trim().toLowerCase(Locale.getDefault()));
        // The widget features the first of today's names marked as almanach, falling back to the
        // first name when none is.
        Bookmark main = today.get(0);
        for (Bookmark name : today) {
            if (name.isAlmanach()) {
                main = name;
                break;
            }
        }
        assertEquals(main.getName(), text(id, R.id.name));
        // The brothers line counts the day's other names, so the plural is chosen for today.size()
        // - 1: with three names it is formatted for 2.
        assertEquals(app.getResources().getQuantityString(R.plurals.numbrothers, today.size() - 1, today.size() - 1), text(id, R.id.brothers));
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.applink).getVisibility());

        // There must be exactly one repeating RTC alarm, every 30 minutes, first due about 30
        // minutes from now. The 2000 ms tolerance covers the time spent since the widget was
        // created.
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC, alarms().get(0).type);
        assertEquals(30 * 60000L, alarms().get(0).interval);
        assertEquals((double) (System.currentTimeMillis() + 30 * 60000L), alarms().get(0).triggerAtTime, 2000);

        // A tap refreshes: a name bookmarked since is now shown first.
        NameBrain brain = new NameBrain(app);
        // The bookmark is stored by a separate NameBrain, so the widget only shows it after the
        // refresh that a tap triggers.
        brain.setSelectedName(today.get(today.size() - 1));
        brain.bookmarkSelected();
        shadowOf(manager).getViewFor(id).findViewById(R.id.daywidget).performClick();
        // Idling the main looper delivers the click's broadcast to the provider before the views
        // are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Actualisation du widget"));
        assertEquals(today.get(today.size() - 1).getName(), text(id, R.id.name));
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.applink).getVisibility());
        // The first tap only refreshes and starts no activity. The following tap on widget_layout,
        // with the app link now visible, opens MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configureSavesTheLayoutAndDeletingRemovesIt() {
        int id = shadowOf(manager).createWidget(DateWidget.class, R.layout.date_widget);
        ActivityController<DateWidgetConfigureActivity> controller = Robolectric.buildActivity(DateWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        // Choosing the 23x layout finishes the activity with RESULT_OK and the widget id, as
        // Android expects from a widget configuration activity. It also saves the layout under
        // appwidget_<id>.
        controller.get().findViewById(R.id.rect23x).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(id, shadowOf(controller.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(controller.get().isFinishing());
        String key = "appwidget_" + id;
        assertEquals(R.layout.date_widget_23x, app.getSharedPreferences("com.bridedor.saints.DateWidget", Context.MODE_PRIVATE).getInt(key, 0));

        DateWidget widget = (DateWidget) shadowOf(manager).getAppWidgetProviderFor(id);
        // The broadcasts go straight to the provider. APPWIDGET_DELETED clears that widget's saved
        // layout, and APPWIDGET_DISABLED leaves no live alarm.
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(app.getSharedPreferences("com.bridedor.saints.DateWidget", Context.MODE_PRIVATE).contains(key));
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms().isEmpty());
    }
}
