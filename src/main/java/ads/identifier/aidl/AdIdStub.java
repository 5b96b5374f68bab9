/*
 * Turns a binder into an AdIdService. A null binder gives null, a local object registered under
 * the descriptor is returned directly, and any other binder is wrapped in a new proxy.
 */
package ads.identifier.aidl;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdStub extends AdIdBinderBase implements AdIdService {

    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iInterface instanceof AdIdService) {
            return (AdIdService) iInterface;
        }
        return new AdIdProxy(binder);
    }
}
