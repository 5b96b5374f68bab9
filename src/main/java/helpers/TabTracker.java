/*
 * Each call builds one screen_view event. The screen name is the constant's name, such as "NAME",
 * and the screen class is always "MainActivity".
 */
package helpers;

import app.model.AppConstants;
import app.names.NameBrain;

import android.os.Bundle;

import com.bridedor.saints.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The tab tracker: reports each section shown to Firebase Analytics as a screen view. The name
 * details screen also reports the selected name.
 */
public class TabTracker {

    private final FirebaseAnalytics analytics;
    private final NameBrain nameBrain;

    public TabTracker(MainActivity activity, NameBrain nameBrain) {
        this.analytics = FirebaseAnalytics.getInstance(activity);
        this.nameBrain = nameBrain;
    }

    public void track(AppConstants section) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, section.name());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MainActivity.class.getSimpleName());
        // The item name is added only for the NAME section and only when a name is selected; other
        // sections report the screen alone.
        if (section == AppConstants.NAME && nameBrain.getSelectedName() != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nameBrain.getSelectedName().getName());
        }
        // Logged on every call, so showing the same section twice gives two events.
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
