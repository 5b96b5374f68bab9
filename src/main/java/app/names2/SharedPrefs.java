/*
 * Static access to the private "saints" preferences file, plus getDefaultString, which reads the
 * default preferences instead. Missing keys read as null or the given default. Writes use apply,
 * so later reads in the process see them at once while the disk write happens in the background.
 */
package app.names2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public abstract class SharedPrefs {

    /**
     * Shared by every read and write here except getDefaultString.
     */
    private static String PREFS_NAME = "saints";

    public static long getLong(Context context, String key, long default_value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null)
            return sharedPrefs.getLong(key, default_value);
        else
            return default_value;
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null)
            return sharedPrefs.getString(key, null);
        return null;
    }

    /**
     * Package-private; loadBookmarkIds uses it as the fallback source.
     */
    static String getDefaultString(Context context, String key) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs != null)
            return sharedPrefs.getString(key, null);
        return null;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // TextUtils.isEmpty skips a null or empty key; a null value removes the key, as the editor
        // defines.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
}
