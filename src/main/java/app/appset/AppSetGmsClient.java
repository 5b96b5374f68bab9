/*
 * Binds to the app set ID service of Google Play services through the GmsClient base class. The
 * base binds with the start action and descriptor returned here, then passes the bound binder to
 * createServiceInterface, which turns it into the AppSetServiceClient the rest of the package
 * calls. The remaining overrides return fixed values that the base reads while it connects.
 */
package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.appset.zze;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

final class AppSetGmsClient extends GmsClient<AppSetServiceClient> {
    private static final String DESCRIPTOR = "com.google.android.gms.appset.internal.IAppSetService";

    AppSetGmsClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks,
                    OnConnectionFailedListener listener) {
        super(context, looper, 300, settings, callbacks, listener);
    }

    @Override
    protected AppSetServiceClient createServiceInterface(IBinder binder) {
        // Before the service is bound there is no binder, so there is no interface to wrap.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A binder in this process that is registered under the descriptor is reused as it is; any
        // other binder is wrapped in a new AppSetServiceClient that talks over transactions.
        return local instanceof AppSetServiceClient ? (AppSetServiceClient) local : new AppSetServiceClient(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public int getMinApkVersion() {
        return 212800000;
    }

    @Override
    protected boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public Feature[] getApiFeatures() {
        return zze.zzb;
    }
}
