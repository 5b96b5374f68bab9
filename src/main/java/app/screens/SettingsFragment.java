/*
 * Runs the settings screen from a preference XML and keeps it in step with the stored values.
 * Shared-preference changes come back through onSharedPreferenceChanged. It refreshes summaries;
 * for notification keys it also resets the last-sent date and re-enqueues the notification
 * service; for a theme change it restarts the activity. The screen also manages the notification
 * permission entry on Android 13 and later. It asks the consent platform for its status and adds a
 * privacy-options entry when one is required. It wires the click actions for bookmark import and
 * the test notification. The change listener is registered in onCreate and unregistered in
 * onDestroy.
 */
package app.screens;

import app.model.AppConstants;
import app.names2.Refreshable;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;
import com.bridedor.saints.utils.PrepareNotificationService;
import com.bridedor.saints.utils.TimePreference;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class SettingsFragment extends PreferenceFragment
        implements Refreshable, SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String sectionKey = AppConstants.getSectionNumberKey();

    /**
     * Request code that links the permission request to its answer in onRequestPermissionsResult.
     */
    private static final int NOTIFICATIONS_PERMISSION_CODE = 101;

    /**
     * Set in onCreate. isConsentRequired reads it, so it must not be called before onCreate.
     */
    private ConsentInformation consentInformation;

    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(sectionKey, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public boolean isConsentRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * The preference must be a CheckBoxPreference, or the cast throws. Only three keys get a
     * summary, and other keys are left alone. Without an attached activity, the summary is set to
     * an empty string.
     */
    private void updateCheckBoxSummary(Preference pref) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;

        String key = checkBoxPreference.getKey();
        if (key == null) {
            return;
        }

        String text = "";
        switch (key) {
            // Turning notifications on or off also enables or disables the time, type and test
            // entries. They cannot be used while notifications are off.
            case "pref_notification_enable_key":
                if (checkBoxPreference.isChecked()) {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_notification_enable_true);
                    }
                    findPreference("pref_notification_time_key").setEnabled(true);
                    findPreference("pref_notification_type_key").setEnabled(true);
                    findPreference("pref_notification_test_key").setEnabled(true);

                } else {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_notification_enable_false);
                    }
                    findPreference("pref_notification_time_key").setEnabled(false);
                    findPreference("pref_notification_type_key").setEnabled(false);
                    findPreference("pref_notification_test_key").setEnabled(false);
                }
                pref.setSummary(text);
                break;
            case "pref_births_animation_enable_key":
                if (checkBoxPreference.isChecked()) {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_births_animation_enable_true);
                    }
                } else {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_births_animation_enable_false);
                    }
                }
                pref.setSummary(text);
                break;
            case "pref_births_intmarks_enable_key":
                if (checkBoxPreference.isChecked()) {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_births_intmarks_enable_true);
                    }
                } else {
                    if (getActivity() != null) {
                        text = getActivity().getResources().getString(R.string.pref_summary_births_intmarks_enable_false);
                    }
                }
                pref.setSummary(text);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be loaded before any findPreference call below, or those calls find
        // nothing.
        addPreferencesFromResource(R.xml.pref_settings);

        // Registered here and removed in onDestroy. While the fragment exists, every change,
        // including the fragment's own writes, comes back through onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        String prefTimeKey = getString(R.string.pref_notification_time_key);
        Log.e("SettingsFragment", "prefTimeKey: "+prefTimeKey);
        TimePreference timePreference = (TimePreference) findPreference(prefTimeKey);
        if(timePreference != null) {
            // Set summary to be the preference value
            String time = formatTime(sharedPreferences.getString(prefTimeKey, "8:30"), null);
            timePreference.setSummary(time);
        }

        // Sets the initial summaries. For the notification switch, it also sets the initial
        // enabled state of the dependent entries.
        updateCheckBoxSummary(findPreference("pref_notification_enable_key"));
        updateCheckBoxSummary(findPreference("pref_births_animation_enable_key"));
        updateCheckBoxSummary(findPreference("pref_births_intmarks_enable_key"));

        setupBookmarksImport(findPreference("pref_bookmarks_import_key"));

        setupTestNotification(findPreference("pref_notification_test_key"));

        setupNotificationPreference(findPreference("pref_notification_authorized_key"));

        // Consent status is fetched each time the screen is created. On success the form is loaded
        // and shown if required. Errors from the update are ignored.
        consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());

        ConsentRequestParameters requestParams = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(
                getActivity(),
                requestParams,
                this::loadConsentForm,
                SettingsFragment::ignoreConsentError);
    }

    private static void ignoreConsentError(FormError  error) {
        // Ignored.
    }

    private void loadConsentForm() {
        // The callback runs after the form step ends, whether or not a form was shown, and then
        // decides whether to add the privacy entry.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(getActivity(), SettingsFragment.this::addConsentPreference);
    }

    private void addConsentPreference(FormError error) {
        // Adds a category with a single entry that opens the privacy options form. Nothing is
        // added when privacy options are not required, and the error argument is not read.
        if(this.isConsentRequired()) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setKey("misc");
            category.setTitle(R.string.PREF_MISC_CATEGORY);

            getPreferenceScreen().addPreference(category);

            Preference preference = new Preference(getActivity());
            preference.setKey("pref_misc_cmp_consent_key");
            preference.setTitle(R.string.pref_misc_cmp_consent_title);
            preference.setSummary(R.string.pref_misc_cmp_consent_summary);

            category.addPreference(preference);

            preference.setOnPreferenceClickListener(this::onConsentPreferenceClick);
        }
    }

    private boolean onConsentPreferenceClick(Preference preference) {
        Log.w("SettingsFragment", "CMP Consent Preference clicked");

        UserMessagingPlatform.showPrivacyOptionsForm(getActivity(), SettingsFragment::logConsentFormError);

        // Returning false leaves the click unhandled, so the normal preference click handling
        // still runs. The other click handlers in this class also return false.
        return false;
    }

    private static void logConsentFormError(FormError  error) {
        if (error != null) {
            Log.e("SettingsFragment", "Error showing privacy options form: " + error.getMessage());
        }
    }


    /**
     * On Android 13 and later there are two cases. If a rationale should be shown, a click on the
     * entry requests the permission. If the permission is denied, a click sends the user to system
     * settings. In every other case, including a granted permission or an older Android, the entry
     * is removed from the notification category.
     */
    private void setupNotificationPreference(Preference preference) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)) {
            // The android:POST_NOTIFICATIONS permission can still be requested (Android 13+)
            preference.setOnPreferenceClickListener(this::requestNotificationPermission);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(preference.getContext(), android.Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_DENIED) {
            // The android:POST_NOTIFICATIONS permission has been denied we need to advise to change from system settings
            preference.setOnPreferenceClickListener((Preference aPreference) -> openNotificationSettings(preference, aPreference));
        } else {
            // Once removed, the entry is no longer found by findPreference, so onResume skips it.
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("notification_category");
            preferenceCategory.removePreference(preference);
        }
    }

    private boolean requestNotificationPermission(Preference aPreference) {

        // Asked through the fragment, so that its own onRequestPermissionsResult gets the answer.
        requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                NOTIFICATIONS_PERMISSION_CODE);

        return false;
    }

    private boolean openNotificationSettings(Preference preference, Preference aPreference) {
        Toast.makeText(preference.getContext(), "Il faut activer les notifications manuellement.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's own details page in system settings, identified by its package name.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        return false;
    }

    private void setupBookmarksImport(Preference preference) {
        preference.setOnPreferenceClickListener(this::onBookmarksImportClick);
    }

    private boolean onBookmarksImportClick(Preference preference) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showImportNames();

        return false;
    }


    private void setupTestNotification(Preference preference) {
        preference.setOnPreferenceClickListener(this::onTestNotificationClick);
    }

    private boolean onTestNotificationClick(Preference preference) {

        restartNotificationService();

        DialogFragment dialog = new TestNotificationDialog();
        // The activity must be a FragmentActivity, because the dialog is shown through the support
        // fragment manager.
        dialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "TestNotification");

        return false;
    }

    private void restartNotificationService() {

        Activity activity = getActivity();

        if(activity != null) {
            // The third argument is false here, while the test dialog passes true when it sends.
            PrepareNotificationService.enqueue(activity, new Intent(), false);
            Log.d("SettingsFragment", "Prefs change made PNS restart.");
        }
    }


    @Override
    public void refresh() {

    }

    @Override
    public void onResume() {

        super.onResume();

        // Checked again on each resume, because the permission may have changed in system settings
        // while the screen was hidden.
        Preference preference = findPreference("pref_notification_authorized_key");

        if(preference != null) {
            setupNotificationPreference(preference);
        }
    }

    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        if (requestCode == NOTIFICATIONS_PERMISSION_CODE) {

            Preference preference = findPreference("pref_notification_authorized_key");

            // An empty result array counts as a refusal, as does a denial. Both run the setup
            // again to choose the next click action for the entry.
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {

                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("notification_category");

                // Once the permission is granted, the entry is removed from the screen.
                preferenceCategory.removePreference(preference);

                Toast.makeText(preference.getContext(), "Notifications autorisées.", Toast.LENGTH_SHORT).show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    SharedPreferences prefs = this.getPreferenceScreen().getSharedPreferences();

                    // Enable notifications
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writing this key triggers onSharedPreferenceChanged. That call ticks the
                    // checkbox, updates its summary and dependents, resets the last-sent date and
                    // re-enqueues the notification service.
                    editor.putBoolean("pref_notification_enable_key", true);
                    editor.apply();
                }

            } else {

                setupNotificationPreference(preference);

                Toast.makeText(preference.getContext(), "Notifications refusées.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // findPreference returns null for keys that have no entry on this screen, so none of the
        // summary branches run for them.
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            // A list preference shows the display text of its selected entry as its summary.
            preference.setSummary(listPref.getEntry());
        } else if (preference instanceof TimePreference) {
            TimePreference timePreference = (TimePreference) preference;

            // Set summary to be the user-description for the selected value
            String time = formatTime(timePreference.getValue(), "8:30");
            preference.setSummary(time);
        } else if (preference instanceof CheckBoxPreference) {
            // The shown box follows the stored value, which the permission result writes behind it.
            ((CheckBoxPreference) preference).setChecked(sharedPreferences.getBoolean(key, ((CheckBoxPreference) preference).isChecked()));
            updateCheckBoxSummary(preference);
        }

        Log.d("SettingsFragment", "Prefs key "+key+" has changed.");


        // Any key containing _notification_ is treated as a notification setting.
        if(key.contains("_notification_")) {

            if (getPreferenceScreen() != null && getPreferenceScreen().getContext() != null) {
                Log.d("SettingsFragment", "Prefs pref_notification_last_sent_date_key emptied.");

                String lastSentKey = getPreferenceScreen().getContext().getString(R.string.pref_notification_last_sent_date_key);

                // Reset the last sent date
                SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
                // The stored last-sent date is reset to 0 before the service is re-enqueued.
                editor.putLong(lastSentKey, 0L);
                editor.apply();
            }

            restartNotificationService();

        } else if (key.equals("pref_themes_key")) {
            Activity activity = getActivity();
            if (activity != null) {
                // Finishing the activity and restarting it with its own intent recreates the
                // screens, so the new theme takes effect.
                activity.finish();
                startActivity(activity.getIntent());
            }
        }
    }

    /**
     * Pads a one-digit minute: "8:5" becomes "8:05", and "8:30" stays "8:30". Only hours and
     * minutes are kept, so "8:30:15" gives "8:30". A value with no colon, such as "8", fails on
     * timeParts[1], and a null value fails on split. Both end in the catch and return defaultTime.
     */
    private String formatTime(String time, String defaultTime) {
        String timeResult = null;
        try {

            String[] timeParts = time.split(":");

            if (timeParts[1].length() < 2) {
                timeParts[1] = "0" + timeParts[1];
            }

            timeResult = timeParts[0] + ":" + timeParts[1];

        } catch (Exception e) {
            timeResult = defaultTime;
        }

        return timeResult;
    }

}
