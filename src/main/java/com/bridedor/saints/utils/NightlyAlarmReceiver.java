/*
 * On any broadcast, queues PrepareNotificationService with no instant send. The next alarm is then
 * recomputed from the current preferences and names.
 */
package com.bridedor.saints.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NightlyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent pns = new Intent();
		PrepareNotificationService.enqueue(context, pns, false);
	}

}
