/*
 * On boot, re-queues PrepareNotificationService, which sets the alarm again. First it checks
 * whether that day's notification was missed while the device was off. It is missed when
 * notifications are enabled, the last one is at least 23 h 59 min old and today's configured time
 * has already passed; the service is then told to notify at once.
 */
package com.bridedor.saints.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bridedor.saints.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BootReceiver extends BroadcastReceiver {
	public BootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			Boolean notificationEnabled = sharedPref.getBoolean(context.getString(R.string.pref_notification_enabled), false);
			Calendar currentDate = new GregorianCalendar();
			currentDate.setTimeInMillis(System.currentTimeMillis());
			// Defaulting to now makes delta 0 when no notification was ever recorded, so that case
			// never sends an instant notification.
			Long latestNotificationTime = sharedPref.getLong(context.getString(R.string.pref_key_latest_date), currentDate.getTimeInMillis());
			int hour = 8;
			int minutes = 30;

			boolean sendNotificationInstantly = false;

			if (notificationEnabled) {

				 /* Check that the last notification time is older than 23:59 ago
				 *  (86340000 ms = 23 hours and 59 minutes) */
				long delta = currentDate.getTimeInMillis() - latestNotificationTime;

				long threshold = 86340000L;

				Log.d("PNSBootReceiver", "PNSB - " + currentDate.getTimeInMillis() +" - " + latestNotificationTime + " >= " + threshold + " ---> " + (delta >= threshold));

				// Example: last notification yesterday at 08:30 and boot today at 10:00. Delta is
				// 25.5 h, which is over the threshold, and 08:30 today is before 10:00, so the
				// flag is set.
				if (delta >= threshold) {
					// The hour of the day
					final Calendar notificationTime = new GregorianCalendar();
					notificationTime.setTimeInMillis(System.currentTimeMillis());

					final String notificationTimePrefKey = context.getString(R.string.pref_notification_time);
					final String timeValue = sharedPref.getString(notificationTimePrefKey, hour + ":" + minutes);

					Log.d("PNSBootReceiver", "PNSB - SP TIME " + timeValue);

					// Set notification time
					// Format pref value
					try {
						String[] hourMinutes = timeValue.split(":");

						// Hour goes into a temporary and is committed only after minutes parse, so
						// a malformed value leaves both at the 8:30 default.
						int parsedHour = Integer.parseInt(hourMinutes[0]);
						minutes = Integer.parseInt(hourMinutes[1]);
						hour = parsedHour;

					} catch (Exception e) {
						Log.e("PNSBootReceiver", "Error on parsing pref notification time: " + e.getMessage());
					}

					notificationTime.set(Calendar.HOUR_OF_DAY, hour);
					notificationTime.set(Calendar.MINUTE, minutes);
					notificationTime.set(Calendar.SECOND, 0);

					long nt = notificationTime.getTimeInMillis();
					long cd = currentDate.getTimeInMillis();
					Log.d("PNSBootReceiver", "PNSB - Notification #0 " + hour + ":" + minutes + " -- " + notificationTime.get(Calendar.DAY_OF_MONTH));

					if (cd > nt) {
						Log.d("PNSBootReceiver", "PNSB - sendNotificationInstantly => true");
						sendNotificationInstantly = true;
					}

				}
			}

			/**
			 * Start the PrepareNotificationService (which will set new alarms)
			 */
			Intent pns = new Intent();
			// Queued even when notifications are disabled, so the service still runs its cancel of
			// the old alarm.
			PrepareNotificationService.enqueue(context, pns, sendNotificationInstantly);
		}
	}
}
