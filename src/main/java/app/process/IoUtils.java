/*
 * Closes any Closeable, does nothing for null, and discards an IOException thrown by close.
 */
package app.process;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
