/*
 * Robolectric tests of FallbackAppSetClient. The first test runs with no Play services client
 * available and checks that IDs come from LocalAppSetIdClient. They must be UUIDs, stay stable
 * across calls and client instances, and be replaced once their last-use time is expired and
 * TimeoutRunnable has run. The second test puts a failing client into the private primaryClient
 * field and checks how failure status codes are reported.
 */
package app.appset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FallbackAppSetClientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds, and idles the main looper each
     * time so callbacks posted there can run. An incomplete task is still returned, and getResult
     * on it then fails.
     */
    private static Task<?> done(Task<?> task) throws InterruptedException {
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task;
    }

    private static String id(FallbackAppSetClient client) throws InterruptedException {
        AppSetIdInfo info = (AppSetIdInfo) done(client.getAppSetIdInfo()).getResult();
        // Every ID, local or not, must carry app scope.
        assertEquals(AppSetIdInfo.SCOPE_APP, info.getScope());
        return info.getId();
    }

    @Test
    public void withoutPlayServicesTheLocalClientAnswers() throws Exception {
        FallbackAppSetClient client = new FallbackAppSetClient(context);
        String id = id(client);
        // UUID.fromString throws on text that is not a UUID, which fails the test.
        UUID.fromString(id);
        assertEquals(id, id(client));
        // A new client gives the same ID because the local singleton and its shared preferences
        // outlive the client.
        assertEquals(id, id(new FallbackAppSetClient(context)));

        LocalAppSetIdClient local = LocalAppSetIdClient.getInstance(context);
        // A last use 1 ms after the epoch makes the expiry long past.
        LocalAppSetIdClient.getContext(local).getSharedPreferences("app_set_id_storage", 0).edit()
                .putLong("app_set_id_last_used_time", 1).commit();
        // Running the runnable directly avoids waiting for the daily schedule. Afterwards an
        // expiry of -1 shows the last-use time was removed, and the next call gives a new ID.
        new TimeoutRunnable(local).run();
        assertEquals(-1, local.getExpiryTime());
        assertNotEquals(id, id(client));
    }

    private Exception failure(int status) throws Exception {
        FallbackAppSetClient client = new FallbackAppSetClient(context);
        // Reflection replaces the private primary client with a lambda whose task fails with an
        // ApiException carrying the given status.
        Field primary = FallbackAppSetClient.class.getDeclaredField("primaryClient");
        primary.setAccessible(true);
        primary.set(client, (AppSetIdClient) () -> Tasks.forException(new ApiException(new Status(status))));
        return done(client.getAppSetIdInfo()).getException();
    }

    @Test
    public void statusCodesBecomeMessages() throws Exception {
        // Statuses 43000 and 15 are expected to come back as fixed messages, while status 8 keeps
        // its ApiException and code.
        assertEquals("Failed to get app set ID due to an internal error. Please try again later.",
                failure(43000).getMessage());
        assertEquals("The operation to get app set ID timed out. Please try again later.", failure(15).getMessage());
        assertEquals(8, ((ApiException) failure(8)).getStatusCode());
    }
}
