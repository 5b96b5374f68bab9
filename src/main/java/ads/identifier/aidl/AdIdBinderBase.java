/*
 * Base for binders that serve the advertising-ID interface inside this process: the constructor
 * registers the object under the service descriptor, and asBinder returns the same object.
 */
package ads.identifier.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A binder of this process: queryLocalInterface gives back this object. */
public abstract class AdIdBinderBase extends Binder implements IInterface {

    protected AdIdBinderBase() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
