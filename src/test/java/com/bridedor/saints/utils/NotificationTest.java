/*
 * Tests the notification pipeline. Preferences written by settings() drive
 * PrepareNotificationService, which schedules a DailyAlarmReceiver alarm whose intent extras carry
 * the type, delay and names; when fired, the receiver posts the notification. Work queued through
 * JobIntentService passes through the Jobs shadow, which records each intent so that runQueued can
 * run it synchronously with onHandleWork on a built service. Alarms are read from Robolectric's
 * AlarmManager shadow and filtered to live ones for a given receiver. Other tests drive the same
 * path from BootReceiver, from MainActivity's midnight and monthly restarts, and from the
 * permission prompts on the settings and day pages.
 */
package com.bridedor.saints.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import app.model.AppConstants;
import app.model.Bookmark;
import app.names.NameBrain;
import app.screens.SettingsFragment;
import app.screens.TestNotificationDialog;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registering Jobs here replaces the JobScheduler shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationTest.Jobs.class)
public class NotificationTest {
    /** Robolectric's JobScheduler drops the work that JobIntentService queues: keep its intents. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it is shared by all tests; setUp empties it and runQueued removes what it
         * runs.
         */
        static final List<Intent> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work.getIntent());
            // The work is still passed on, so the scheduler's own state is unchanged by the
            // recording.
            return super.enqueue(job, work);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // JobIntentService keeps the first test's JobScheduler in a static map.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        Jobs.queued.clear();
    }

    private void settings(boolean on, String time, String type) {
        // commit() writes synchronously, so the service reads these values at once. The time is
        // "hour:minute" and the type is a kind and a delay, such as "daily-1".
        prefs.edit().putBoolean("pref_notification_enable_key", on).putString("pref_notification_time_key", time)
                .putString("pref_notification_type_key", type).commit();
    }

    /** Runs the one queued work item as JobIntentService would; tells whether it asked for an instant send. */
    private boolean runQueued() {
        // Exactly one item must be queued, so each trigger is checked to enqueue once, neither
        // zero nor twice.
        assertEquals(1, Jobs.queued.size());
        Intent work = Jobs.queued.remove(0);
        // onHandleWork is called directly on a created service, bypassing the scheduler.
        Robolectric.buildService(PrepareNotificationService.class).create().get().onHandleWork(work);
        // Returns the instant flag that enqueue put into the work intent.
        return work.getBooleanExtra("sendNotificationInstantly", false);
    }

    private List<ScheduledAlarm> alarms(Class<?> receiver) {
        List<ScheduledAlarm> live = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Keeps only alarms whose PendingIntent is not cancelled and whose target is the given
            // receiver class.
            if (!shadowOf(alarm.operation).isCanceled() && intent.getComponent().getClassName().equals(receiver.getName())) {
                live.add(alarm);
            }
        }
        return live;
    }

    private Bundle schedule(String type, boolean instant) {
        // Turns notifications on at midnight with the given type, runs the service and requires
        // exactly one daily alarm.
        settings(true, "0:0", type);
        PrepareNotificationService.enqueue(app, new Intent(), instant);
        runQueued();
        assertEquals(1, alarms(DailyAlarmReceiver.class).size());
        return shadowOf(alarms(DailyAlarmReceiver.class).get(0).operation).getSavedIntent().getExtras();
    }

    /** Fires the daily alarm; the text of the notification posted, or null. */
    private String post() {
        // fireAlarm sends the alarm's saved intent, and the idle lets the receiver's work on the
        // main looper post the notification.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarms(DailyAlarmReceiver.class).get(0));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Null when nothing was posted, as for a bookmark type with no bookmarked names.
        return manager.getActiveNotifications().length == 0 ? null
                : shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText().toString();
    }

    /** The next time of day hour:minute, as the service plans it. */
    private static long next(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: at 10:00, next(7, 45) is tomorrow at 07:45
        // and next(23, 59) is today at 23:59. Milliseconds stay as now's, which is why the asserts
        // allow 1000 ms.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.DATE, 1);
        }
        return cal.getTimeInMillis();
    }

    private static List<String> names(List<Bookmark> day) {
        List<String> names = new ArrayList<>();
        for (Bookmark name : day) {
            // The extras hold plain names, so Bookmark lists are mapped to names before comparing.
            names.add(name.getName());
        }
        return names;
    }

    @Test
    public void dailyNotificationIsScheduledAndPosted() {
        settings(true, "0:0", "daily-0");
        PrepareNotificationService.enqueue(app, new Intent(), false);
        // A plain enqueue asks for no instant send.
        assertFalse(runQueued());
        ScheduledAlarm alarm = alarms(DailyAlarmReceiver.class).get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger must fall within one second of the next midnight.
        assertEquals((double) next(0, 0), alarm.triggerAtTime, 1000);
        Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
        // The expected names are loaded for the alarm's day from a fresh NameBrain.
        List<String> day = names(new NameBrain(app).loadNames(new Date(alarm.triggerAtTime)));
        assertEquals(day, extras.getStringArrayList("names"));
        assertEquals("daily", extras.getString("type"));
        String name = extras.getString("displayName");
        assertTrue(day.contains(name));

        // One name gives the single-name message; several give the count, the display name and
        // "...".
        assertEquals(day.size() == 1 ? "Aujourd'hui c'est la fête des " + name + " !"
                : "Aujourd'hui c'est la fête de " + day.size() + " prénoms : " + name + ", ...", post());
        // Posting stores its time under pref_key_latest_date, within 5 s of now.
        assertEquals((double) System.currentTimeMillis(), prefs.getLong("pref_key_latest_date", 0), 5000);

        // With notifications turned off, running the service again leaves no live daily alarm.
        settings(false, "0:0", "daily-0");
        PrepareNotificationService.enqueue(app, new Intent(), false);
        runQueued();
        assertTrue(alarms(DailyAlarmReceiver.class).isEmpty());
    }

    @Test
    public void typeAndDelayChooseTheNamesAndTheMessage() {
        Calendar cal = Calendar.getInstance();
        // alarmDay is the next midnight and nextDay holds the names of the following day, which
        // the delay-1 types use.
        cal.setTimeInMillis(next(0, 0));
        Date alarmDay = cal.getTime();
        cal.add(Calendar.DATE, 1);
        NameBrain brain = new NameBrain(app);
        List<Bookmark> nextDay = brain.loadNames(cal.getTime());

        Bundle extras = schedule("bookmark-0", false);
        assertEquals("bookmark", extras.getString("type"));
        // With no bookmarks, bookmark-0 carries an empty list, posts nothing and leaves the last
        // date at 0.
        assertEquals(Collections.emptyList(), extras.getStringArrayList("names"));
        assertNull(post());
        assertEquals(0, prefs.getLong("pref_key_latest_date", 0));

        // daily-1 takes the day after the alarm and posts a message about tomorrow.
        extras = schedule("daily-1", false);
        assertEquals(1, extras.getInt("delay"));
        assertEquals(names(nextDay), extras.getStringArrayList("names"));
        assertTrue(post().startsWith("Demain ce sera la fête de"));

        // Bookmarking the first of the next day's names makes bookmark-1 carry only that name.
        brain.setSelectedName(nextDay.get(0));
        brain.bookmarkSelected();
        extras = schedule("bookmark-1", false);
        assertEquals(names(nextDay.subList(0, 1)), extras.getStringArrayList("names"));
        assertEquals("Demain ce sera la fête de l'un de vos prénoms favoris !", post());

        // An unknown type falls back to daily with delay 0 and the alarm day's names.
        extras = schedule("weekly-x", false);
        assertEquals("daily", extras.getString("type"));
        assertEquals(0, extras.getInt("delay"));
        assertEquals(names(brain.loadNames(alarmDay)), extras.getStringArrayList("names"));
    }

    @Test
    public void timeIsParsedWithAFallbackTo830() {
        String[] times = {"7:45", "9:x", "nine"};
        // "9:x" and "nine" cannot be parsed, so both fall back to next(8, 30).
        long[] expected = {next(7, 45), next(8, 30), next(8, 30)};
        for (int i = 0; i < times.length; i++) {
            settings(true, times[i], "daily-0");
            PrepareNotificationService.enqueue(app, new Intent(), false);
            runQueued();
            assertEquals(times[i], (double) expected[i], alarms(DailyAlarmReceiver.class).get(0).triggerAtTime, 1000);
        }
        // The instant flag makes the alarm trigger at once, within 2 s of now.
        schedule("daily-0", true);
        assertEquals((double) System.currentTimeMillis(), alarms(DailyAlarmReceiver.class).get(0).triggerAtTime, 2000);
    }

    @Test
    public void bootSendsAtOnceOnlyWhenTheLastNotificationIsOldAndTodaysTimePassed() {
        long now = System.currentTimeMillis();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        String[] times = {"0:0", "0:0", "23:59", "0:0"};
        // The first case is 60 s newer than the 86340000 ms limit, the second and third are 1 s
        // older than it, and the fourth is now.
        long[] latest = {now - 86340000L + 60000, now - 86340000L - 1000, now - 86340000L - 1000, now};
        // 23:59 is instant only when next(23, 59) is more than 86340000 ms ahead. That happens
        // only after today's 23:59 has passed and next() has moved to tomorrow. A 0:0 time has
        // always passed today.
        boolean[] instant = {false, true, next(23, 59) - now > 86340000L, false};
        for (int i = 0; i < times.length; i++) {
            // The fourth round turns notifications off; boot still queues exactly one item, and it
            // asks for no instant send.
            settings(i < 3, times[i], "daily-0");
            prefs.edit().putLong("pref_key_latest_date", latest[i]).commit();
            new BootReceiver().onReceive(app, boot);
            assertEquals(times[i], instant[i], runQueued());
        }
    }

    @Test
    public void midnightAndMonthlyRestartsQueueTheService() {
        app.getSharedPreferences("saints", 0).edit()
                .putLong("pref_planned_notification_last_restart", System.currentTimeMillis() - 31 * 86400000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the activity queues one run that asks for no instant send.
        assertFalse(runQueued());

        ScheduledAlarm midnight = alarms(NightlyAlarmReceiver.class).get(0);
        assertEquals((double) next(0, 0), midnight.triggerAtTime, 1000);
        // The nightly alarm starts at the next midnight and repeats daily. Firing it queues one
        // more run without an instant send.
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(midnight);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(runQueued());
    }

    /** Turns the pager to the settings page; its fragment. */
    private static SettingsFragment openSettings(MainActivity main) {
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.container)).setCurrentItem(AppConstants.SETTINGS.getPosition(), false);
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the pager's fragment tag form "android:switcher:<pager id>:<position>" to reach the
        // settings page's fragment.
        return (SettingsFragment) main.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + AppConstants.SETTINGS.getPosition());
    }

    @Test
    public void settingsTestEntryOpensTheDialogForEachType() {
        // The permission is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Preference entry = openSettings(main).findPreference("pref_notification_test_key");

        String[] types = {"daily-0", "daily-1", "bookmark-0", "bookmark-1"};
        int[] summaries = {R.string.stnd_summary_daily_0, R.string.stnd_summary_daily_1,
                R.string.stnd_summary_bookmark_0, R.string.stnd_summary_bookmark_1};
        int[] toasts = {R.string.stnd_toast_daily, R.string.stnd_toast_daily, R.string.stnd_toast_bookmark, R.string.stnd_toast_bookmark};
        for (int i = 0; i < types.length; i++) {
            settings(true, "7:05", types[i]);
            entry.getOnPreferenceClickListener().onPreferenceClick(entry);
            shadowOf(Looper.getMainLooper()).idle();
            TestNotificationDialog dialog = (TestNotificationDialog) main.getSupportFragmentManager().findFragmentByTag("TestNotification");
            // The summary shows the stored "7:05" as "7h05".
            assertEquals(main.getString(summaries[i], "7h05"),
                    ((TextView) dialog.getView().findViewById(R.id.test_notification_message)).getText().toString());
            // Cleared so that runQueued sees only what the test button queues.
            Jobs.queued.clear();
            dialog.getView().findViewById(R.id.test_notify_button).performClick();
            // The test button asks for an instant send, and its toast depends only on whether the
            // type is daily or bookmark.
            assertTrue(runQueued());
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the permission request that the activity made last, as the system dialog does. */
    private void answerPermission(MainActivity main, boolean allow) {
        if (allow) {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Builds the result the system permission screen returns, with the permission names and
        // grant results in the request-permissions extras.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.POST_NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivers the result to the last activity started for a result, which is the permission
        // request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowingNotificationsInSettingsSwitchesThemOnAndRefusingDoesNot() {
        // Makes shouldShowRequestPermissionRationale true for POST_NOTIFICATIONS before the
        // activity starts.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        Preference entry = settings.findPreference("pref_notification_authorized_key");

        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        // A refusal shows a toast and leaves notifications off.
        answerPermission(main, false);
        assertEquals("Notifications refusées.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("pref_notification_enable_key", true));

        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        // Cleared before allowing, so the run queued by switching notifications on is the only
        // one.
        Jobs.queued.clear();
        answerPermission(main, true);
        assertEquals("Notifications autorisées.", ShadowToast.getTextOfLatestToast());
        // Once allowed, the authorize entry is removed, the enable box is checked with its "on"
        // summary and the time entry is enabled.
        assertNull(settings.findPreference("pref_notification_authorized_key"));
        assertTrue(prefs.getBoolean("pref_notification_enable_key", false));
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pref_notification_enable_key");
        assertTrue(box.isChecked());
        assertEquals("Une notification vous rappelle les fêtes.", box.getSummary().toString());
        assertTrue(settings.findPreference("pref_notification_time_key").isEnabled());
        // Running that queued work schedules one daily alarm.
        runQueued();
        assertEquals(1, alarms(DailyAlarmReceiver.class).size());
    }

    @Test
    public void allowingNotificationsFromTheDayPageSwitchesThemOn() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are off at start, so the day page offers its permission prompt.
        assertFalse(prefs.getBoolean("pref_notification_enable_key", true));
        main.findViewById(R.id.layout_permission_prompt).performClick();
        answerPermission(main, true);
        assertTrue(prefs.getBoolean("pref_notification_enable_key", false));
    }
}
