/*
 * Keeps the ID and its last-use time in private shared preferences. getInstance builds one
 * instance per process on the application context. Each getAppSetIdInfo call runs on one
 * background thread that reads, regenerates if needed and touches the ID before completing the
 * returned task. A TimeoutRunnable is scheduled for this instance once at construction.
 */
package app.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The app set ID client kept in the app: an app-scoped ID that expires 390 days after its last use. */
final class LocalAppSetIdClient implements AppSetIdClient {
    private static final String ID = "app_set_id";
    private static final String LAST_USED = "app_set_id_last_used_time";
    /**
     * Set only inside the synchronized getInstance, so at most one instance and one scheduler
     * exist per process.
     */
    private static LocalAppSetIdClient instance;
    private final Context context;
    /**
     * A single thread runs the calls one after another, so two overlapping calls cannot both make
     * a new ID; the second one sees the ID the first stored.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LocalAppSetIdClient(Context context) {
        this.context = context;
        // The initial delay is 0, so the first run happens right away; after that it repeats every
        // 86400 seconds, which is 24 hours.
        Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(new TimeoutRunnable(this), 0, 86400, TimeUnit.SECONDS);
    }

    static synchronized LocalAppSetIdClient getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so a passed activity is not held for the life of
            // the process.
            instance = new LocalAppSetIdClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static accessor that lets code outside the instance, given only the owner, reach the stored
     * context and so the preferences.
     */
    static Context getContext(LocalAppSetIdClient owner) {
        return owner.context;
    }

    static void clear(Context context) {
        // Both keys are removed together and commit writes synchronously, so the next
        // getAppSetIdInfo finds no ID and generates one.
        prefs(context).edit().remove(ID).remove(LAST_USED).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE);
    }

    long getExpiryTime() {
        long lastUsed = prefs(context).getLong(LAST_USED, -1);
        // 33696000000 ms is 390 × 86400000 ms. For a last use at 1000 the expiry is 33696001000; a
        // missing time gives -1.
        return lastUsed == -1 ? -1 : lastUsed + 33696000000L;
    }

    @Override
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            String id = prefs(context).getString(ID, null);
            long now = DefaultClock.getInstance().currentTimeMillis();
            // With no stored last-use time the expiry is -1, so any current time is later and a
            // stored ID without a timestamp is also replaced.
            if (id == null || now > getExpiryTime()) {
                id = UUID.randomUUID().toString();
                prefs(context).edit().putString(ID, id).commit();
            }
            // Every call updates the last-use time, so the expiry window slides forward while the
            // ID keeps being read.
            prefs(context).edit().putLong(LAST_USED, now).commit();
            source.setResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        });
        return source.getTask();
    }
}
