/*
 * Requests app set ID info from a bound service through the GoogleApi task framework.
 * getAppSetIdInfo checks availability first, then hands doRead a TaskApiCall whose RemoteCall is
 * an AppSetIdExecutor. The framework connects, runs that executor, and the returned Task completes
 * once the service answers through its callback.
 */
package app.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.zze;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSetClient extends GoogleApi implements AppSetIdClient {
    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();

    private static final Api.AbstractClientBuilder CLIENT_BUILDER = new AppSetClientBuilder();
    /**
     * Declared after CLIENT_BUILDER and CLIENT_KEY because static fields initialize in text order;
     * placed above them, API would be built with nulls.
     */
    private static final Api API = new Api("AppSet.API", CLIENT_BUILDER, CLIENT_KEY);
    private final Context context;
    private final GoogleApiAvailabilityLight availability;
    AppSetClient(Context context, GoogleApiAvailabilityLight availability) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final Task getAppSetIdInfo() {
        // The service is called only when isGooglePlayServicesAvailable returns 0. Any other result fails the
        // task at once with status 17, which FallbackAppSetClient answers by switching to its
        // fallback client.
        if (this.availability.isGooglePlayServicesAvailable(this.context, 212800000) == 0) {
            // The Task returned here is backed by the TaskCompletionSource that the framework
            // passes to AppSetIdExecutor.accept.
            return doRead(TaskApiCall.builder().setFeatures(zze.zza).run(new AppSetIdExecutor(this)).setAutoResolveMissingFeatures(false).setMethodKey(27601).build());
        }
        return Tasks.forException(new ApiException(new Status(17)));
    }
}
