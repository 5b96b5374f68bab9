/*
 * True only when the default preferences hold "dark" under pref_themes_key; a missing key reads as
 * "default" and gives false.
 */
package app.names2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class ThemeUtils {

    public static boolean isDarkTheme(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String themePref = sharedPref.getString("pref_themes_key", "default");
        return themePref.equals("dark");
    }

}
