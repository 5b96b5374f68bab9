/*
 * Handles the alarm set by PrepareNotificationService. It reads the display name, the name list,
 * the list type and the delay from the extras, plays the default notification sound, and builds
 * and posts a French message. Posting also stores the current time under the latest-date
 * preference, which BootReceiver compares against to detect a missed notification.
 */
package com.bridedor.saints.utils;

import app.model.NameListType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import java.util.ArrayList;
import java.util.Random;

public class DailyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("DailyAlarmReceiver", "onReceive");

		String name = intent.getExtras().getString("displayName");
		ArrayList<String> names = intent.getExtras().getStringArrayList("names");

		// The scheduler can leave displayName null or the list empty. In that case no sound plays,
		// nothing is shown and the latest date stays unchanged.
		if (name == null || names == null || names.size() == 0) {
			Log.i("DailyAlarmReceiver", "Notification not sent as there were no names to notify for.");
			setResultCode(Activity.RESULT_OK);
			return;
		}

		NameListType type = NameListType.fromValue(intent.getExtras().getString("type"));
		// A delay above 0 means the names belong to the day after the alarm.
		int delay = intent.getExtras().getInt("delay");

		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		if (r != null) {
			r.play();
		}

		String message = buildMessage(type, delay, name, names);

		if (message.length() > 0) {
			showNotification(context, delay, message);
		}

		Log.i("DailyAlarmReceiver", "Notification sent. Message: " + message);

		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Wording depends on delay (tomorrow versus today) and on type. DAILY with one name quotes the
	 * display name, and with several it gives the count plus the display name: 3 names with Anne
	 * yields "... fête de 3 prénoms : Anne, ...". Any other type gets a generic favorite-name
	 * line.
	 */
	private String buildMessage(
		final NameListType type,
		final int delay,
		final String displayName,
		final ArrayList<String> names
	) {

		// Notify for tomorrow
		if (delay > 0) {
			if (type == NameListType.DAILY) {
				if (names.size() == 1) {
					return "Demain ce sera la fête des " + displayName + " !";
				} else {
					return "Demain ce sera la fête de " + names.size() + " prénoms : " + displayName + ", ...";
				}
			} else {
				return "Demain ce sera la fête de l'un de vos prénoms favoris !";
			}
		} else {
			if (type == NameListType.DAILY) {
				if (names.size() == 1) {
					return "Aujourd'hui c'est la fête des " + displayName + " !";
				} else {
					return "Aujourd'hui c'est la fête de " + names.size() + " prénoms : " + displayName + ", ...";
				}
			} else {
				return "Aujourd'hui c'est la fête d'un de vos prénoms favoris !";
			}
		}
	}

	@SuppressLint("NewApi")
	private void showNotification(
		final Context context,
		final int delay,
		final String message
	) {

		String notificationTitle = context.getResources().getString(R.string.notification_title);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final Intent intent = new Intent(context, MainActivity.class);
		// MainActivity gets this extra only for tomorrow notifications.
		if (delay > 0) {
			intent.putExtra("notification-delay", "true");
		}
		final PendingIntent pendingIntent;

		// Android 12 and later require an explicit mutability flag. A random request code keeps
		// each PendingIntent distinct instead of updating an earlier one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setContentTitle(notificationTitle);
		builder.setSmallIcon(R.mipmap.ic_notification);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setContentText(message).setContentIntent(pendingIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Oreo on, the channel must exist; PrepareNotificationService creates it before
			// setting the alarm.
			builder.setChannelId(context.getString(R.string.nc_id));
		}

		// The fixed id 0 used below makes each new notification replace the previous one.
		builder.setAutoCancel(true);

		//notify
		notificationManager.notify(0, builder.build());

		// SET THE LATEST NOTIFICATION TIME CHECK
		Log.d("AlarmService", "Notification sent with delay (" + delay + ") and content: " + message);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		// BootReceiver reads this on the next boot.
		editor.putLong(context.getString(R.string.pref_key_latest_date), System.currentTimeMillis());
		editor.apply();

	}

}
