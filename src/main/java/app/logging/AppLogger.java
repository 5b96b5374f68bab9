/*
 * Process-wide logger singleton that writes info messages to logcat under the tag "AppLogger".
 */
package app.logging;

import android.util.Log;

public final class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void info(String message) {
        Log.i("AppLogger", message);
    }
}
