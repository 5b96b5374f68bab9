/*
 * Background job that creates the notification channel and replaces the single pending alarm aimed
 * at DailyAlarmReceiver. It reads the enabled flag, the name setting (list type plus a day offset)
 * and the preferred time. It then works out the trigger time, loads the names for the target day
 * through NameBrain and packs them into the alarm's extras. Receivers feed it through enqueue, and
 * onHandleWork creates the channel before scheduling, so the channel exists when the notification
 * is posted.
 */
package com.bridedor.saints.utils;

import app.model.Bookmark;
import app.model.NameListType;

import app.names.NameBrain;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.bridedor.saints.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PrepareNotificationService extends JobIntentService {
	/**
	 * Set in onCreate and used by scheduleNotification for preferences and NameBrain, so
	 * scheduling must not run before onCreate.
	 */
	private PrepareNotificationService service;

	@Override
	public void onCreate() {
		super.onCreate();

		service = this;
	}

	@SuppressLint("NewApi")
	private void createNotificationChannel() {

		// Notification channels exist only from Oreo (SDK 26) on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		// Get the notification manager
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a new Notification Channel
		String channelId = getString(R.string.nc_id);
		CharSequence channelName = getString(R.string.nc_name);
		String channelDescription = getString(R.string.nc_desc);
		NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

		mChannel.setDescription(channelDescription);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.BLUE);

		// Register the channel
		notificationManager.createNotificationChannel(mChannel);
	}


	/**
	 * Convenience method for enqueuing work in to this service.
	 */
	public static void enqueue(Context context, Intent work, boolean sendNotificationInstantly) {
		Log.d("BOOT_RECEIVER", "BOOT - enqueueWork -b- " + sendNotificationInstantly);
		work.putExtra("sendNotificationInstantly", sendNotificationInstantly);
		// JobIntentService requires the same job id for every enqueue of this class.
		JobIntentService.enqueueWork(context, PrepareNotificationService.class, 1, work);
	}

	/**
	 * Reads the number after the first dash: "daily-1" gives 1 and "daily" gives 0. A non-numeric
	 * or null value also gives 0.
	 */
	private int parseDelay(String val) {
		int delay = 0;

		try {
			String[] sVals = val.split("-");

			if (sVals.length > 1) {
				delay = Integer.parseInt(sVals[1]);
			}
		} catch (Exception e) {
			return 0;
		}

		return delay;
	}

	/**
	 * Maps the part before the first dash through NameListType.fromValue. A null value, or any
	 * exception from the lookup, falls back to DAILY.
	 */
	private NameListType parseNameType(String val) {
		try {
			String[] sVals = val.split("-");

			return NameListType.fromValue(sVals[0]);
		} catch (Exception e) {
			Log.w("PNService", "NameType: DAILY (fallback)");
			return NameListType.DAILY;
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {

		boolean sendNotificationInstantly = intent.getBooleanExtra("sendNotificationInstantly", false);
		Log.d("BOOT_RECEIVER", "BOOT - onHandleWork -b- " + sendNotificationInstantly);

		// Create the system notification channel
		createNotificationChannel();

		// Schedule notification
		scheduleNotification(sendNotificationInstantly);
	}

	/**
	 * Returns true when notifications are disabled and only the cancel took effect, and false
	 * after a new alarm is set.
	 */
	public boolean scheduleNotification(final boolean sendNotificationInstantly) {
		Log.d("PNService", "scheduleNotification: " + sendNotificationInstantly);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
		Boolean isNotificationsEnabled = prefs.getBoolean(service.getString(R.string.pref_notification_enabled), false);

		// The default "daily-0" means the daily list for the notification day itself.
		final String notificationNameSetting = prefs.getString(getString(R.string.pref_notification_name), "daily-0");
		NameListType type = parseNameType(notificationNameSetting);
		int delay = parseDelay(notificationNameSetting);

		final AlarmManager alarmManager = (AlarmManager)
			getSystemService(Context.ALARM_SERVICE);

		// Receiver of the alarm broadcast
		final Intent intentReceiver = new Intent(this, DailyAlarmReceiver.class);

		// Create a PendingIntent to launch the receiver
		int flag;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		} else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// Request code 1, with an intent that matches the one rebuilt below (extras are ignored in
		// the match), gives the same PendingIntent. Cancelling it therefore drops any alarm set by
		// an earlier run.
		final PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 1, intentReceiver, flag);

		// Remove previously scheduled pending intent.
		alarmPendingIntent.cancel();

		if (isNotificationsEnabled != Boolean.TRUE) {
			Log.d("PNService", "Notifications are disabled in the preferences");
			return true;
		}

		Calendar todayCal = new GregorianCalendar();
		todayCal.setTimeInMillis(System.currentTimeMillis());

		// The hour of the day
		final Calendar notificationTime = new GregorianCalendar();
		notificationTime.setTimeInMillis(System.currentTimeMillis());

		// When sending instantly, notificationTime stays at now, so the alarm fires right away.
		if (!sendNotificationInstantly) {
			final String notificationTimePrefKey = getString(R.string.pref_notification_time);
			final String timeValue = prefs.getString(notificationTimePrefKey, 8 + ":" + 30);

			Log.d("PNService", "PNS - SP TIME " + timeValue);

			int hour = 8;
			int minutes = 30;

			// Format pref value
			try {
				String[] hourMinutes = timeValue.split(":");

				hour = Integer.parseInt(hourMinutes[0]);
				minutes = Integer.parseInt(hourMinutes[1]);

			} catch (Exception e) {
				Log.e("PNService", "Error on parsing pref notification time: " + e.getMessage());
				// Both are reset because hour may already hold a parsed value when the minute
				// parse fails.
				minutes = 30;
				hour = 8;
			}

			notificationTime.set(Calendar.HOUR_OF_DAY, hour);
			notificationTime.set(Calendar.MINUTE, minutes);
			notificationTime.set(Calendar.SECOND, 0);

			long nt = notificationTime.getTimeInMillis();
			long cd = todayCal.getTimeInMillis();
			Log.d("PNService", "PNS - Notification #1 " + hour + ":" + minutes + " -- " + notificationTime.get(Calendar.DAY_OF_MONTH));

			// If the Trigger time has already passed, add 1 day
			if (cd > nt) {
				// Example: at 09:00 with the time set to 08:30, the alarm moves to 08:30 tomorrow.
				notificationTime.add(Calendar.DATE, 1);
			}

			Log.d("PNService", "PNS - Notification #2 " + hour + ":" + minutes + " -- " + notificationTime.get(Calendar.DAY_OF_MONTH));
		}

		Calendar nameDateCal = new GregorianCalendar();
		nameDateCal.setTimeInMillis(notificationTime.getTimeInMillis());

		// A positive delay looks up the day after the trigger, which matches the tomorrow wording
		// in DailyAlarmReceiver.
		if (delay > 0) {
			nameDateCal.add(Calendar.DATE, 1);
		}

		NameBrain brain = new NameBrain(service);

		// Try and send a daily saint notification
		List<Bookmark> savedNames = brain.loadNamesForList(type, nameDateCal.getTime());
		ArrayList<String> names = new ArrayList<>();
		String displayName = null;

		// Collects names in order and stops at the first bookmarked one. That name switches the
		// type to BOOKMARK and becomes the display name, and later names are not added.
		for (Bookmark bookmark : savedNames) {
			names.add(bookmark.getName());

			if (type != NameListType.BOOKMARK && brain.isBookmarked(bookmark)) {
				Log.d("PNService", bookmark + " is bookmarked !");

				type = NameListType.BOOKMARK;
				displayName = bookmark.getName();

				break;
			}
		}

		// Fallback order: the first bookmarked name for that day, then the first listed name. If
		// both lists are empty, displayName stays null and the receiver posts nothing.
		if (displayName == null) {
			// Try and send a bookmarked saint notification
			List<Bookmark> bookmarked = brain.loadBookmarkedNames(nameDateCal.getTime());

			if (bookmarked.size() > 0 && bookmarked.get(0) != null) {
				displayName = bookmarked.get(0).getName();
			} else if (savedNames.size() > 0 && savedNames.get(0) != null) {
				// Try and send a daily saint notification
				displayName = savedNames.get(0).getName();
			}
		}

		// These keys are exactly what DailyAlarmReceiver reads back.
		Bundle bundle = new Bundle();
		bundle.putString("displayName", displayName);
		bundle.putStringArrayList("names", names);
		bundle.putString("type", type.getType());
		bundle.putInt("delay", delay);
		intentReceiver.putExtras(bundle);

		// Used below as a one-shot RTC_WAKEUP alarm at wall-clock time, so another run of this
		// service must schedule the following one.
		final PendingIntent alarmPendingIntent2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			alarmPendingIntent2 = PendingIntent.getBroadcast(this, 1, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			alarmPendingIntent2 = PendingIntent.getBroadcast(this, 1, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Set an alarm with my settings
		alarmManager.set(AlarmManager.RTC_WAKEUP
			, notificationTime.getTimeInMillis()
			, alarmPendingIntent2
		);

		stopSelf();
		return false;
	}
}
