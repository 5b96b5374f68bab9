/*
 * Shows a dialog for sending a test notification. onCreateView reads the stored frequency and time
 * and shows a message taken from a string resource chosen by the frequency value. It also keeps
 * the notification manager for later. The button runs sendTestNotification, which checks the
 * notification permission and whether notifications are enabled. If both allow it, it enqueues the
 * notification service and shows a toast, again chosen from the frequency value.
 */
package app.screens;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bridedor.saints.R;
import com.bridedor.saints.utils.PrepareNotificationService;

public class TestNotificationDialog extends DialogFragment {

    private NotificationManager notificationManager;

    private View rootView;

    /**
     * There are three outcomes. On Android 13 and later without the permission, a toast with code
     * 1 is shown. On Android 7 and later with notifications switched off, a toast with code 2 is
     * shown. Otherwise the service is enqueued with true and a confirmation toast follows.
     * notificationManager is set in onCreateView, before the button's listener is attached.
     */
    private void sendTestNotification(Context context, String prefNotificationFrequencyValue, View rootView) {

        // Are the Android Notifications authorized ?
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {

            // We won't be able to send notifications
            Toast.makeText(context, "Aucune autorisation pour envoyer des notifications. (code: 1)", Toast.LENGTH_LONG).show();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Can the Android Notifications be sent ?
                if (notificationManager.areNotificationsEnabled()) {

                    PrepareNotificationService.enqueue(context, new Intent(), true);
                    showConfirmationToast(prefNotificationFrequencyValue, context);
                } else {
                    Toast.makeText(context, "Aucune autorisation pour envoyer des notifications. (code: 2)", Toast.LENGTH_LONG).show();
                }
            } else {
                PrepareNotificationService.enqueue(context, new Intent(), true);
                showConfirmationToast(prefNotificationFrequencyValue, context);
            }
        }

    }

    private void showConfirmationToast(String prefNotificationFrequencyValue, Context context) {
        // Drops the last two characters, so "daily-0" becomes "daily" and is looked up as
        // stnd_toast_daily. The value needs at least two characters.
        String stringValue = prefNotificationFrequencyValue.substring(0, prefNotificationFrequencyValue.length() - 2);

        String packageName = "com.bridedor.saints";
        String strValName = "stnd_toast_"+stringValue;

        int res = getResources().getIdentifier(packageName+":string/"+strValName,null, null);

        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_test_notification,container);

        Context context = rootView.getContext();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String prefNotificationFrequencyKey = context.getString(R.string.pref_notification_type_key);
        String prefNotificationFrequencyDefaultVal = "daily-0";

        String prefNotificationFrequencyValue = sharedPreferences.getString(prefNotificationFrequencyKey, prefNotificationFrequencyDefaultVal);

        // The resource name is built at run time: "daily-0" becomes stnd_summary_daily_0 and is
        // looked up by name in the app package. getIdentifier returns 0 when no such string
        // exists.
        String resourceKey = prefNotificationFrequencyValue.replace('-','_');
        String packageName = "com.bridedor.saints";
        String strValName = "stnd_summary_"+resourceKey;
        int res = getResources().getIdentifier(packageName+":string/"+strValName,null, null);

        String prefNotificationTimePrefKey = context.getString(R.string.pref_notification_time_key);
        String defaultTimeValue = "8:30";
        String notificationTime = sharedPreferences.getString(prefNotificationTimePrefKey, defaultTimeValue);
        // Example: the default 8:30 is passed into the message as 8h30.
        String fixedTime = notificationTime.replace(':', 'h');

        String testNotificationMessage = getResources().getString(res, fixedTime);

        TextView version = rootView.findViewById(R.id.test_notification_message);
        version.setText(testNotificationMessage);

        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        View notificationTest = rootView.findViewById(R.id.test_notify_button);
        notificationTest.setOnClickListener(view ->sendTestNotification(context, prefNotificationFrequencyValue, view));

        return rootView;
    }
}
