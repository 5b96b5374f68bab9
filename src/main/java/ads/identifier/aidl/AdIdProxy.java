/*
 * Client-side binder proxy for a remote advertising-ID service. Each call builds a request parcel
 * stamped with the interface token and sends it under a fixed transaction code: 1 for getId, 2 for
 * setOptOut and 6 for isLimitAdTrackingEnabled. It reads one value from the reply and then
 * recycles the reply.
 */
package ads.identifier.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdProxy extends AdIdProxyBase implements AdIdService {

    AdIdProxy(IBinder proxy) {
        super(proxy, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setOptOut(boolean optOut) throws RemoteException {
        Parcel request = newRequestParcel();
        // The request always carries true, independent of the argument.
        ParcelUtils.writeBoolean(request, true);
        Parcel reply = transactForReply(2, request);
        // The parameter is reused to hold the remote answer, so the method returns what the
        // service replies, not what the caller passed.
        optOut = ParcelUtils.readBoolean(reply);
        // transactForReply hands ownership of the reply to the caller, so each method must recycle
        // it once the value has been read.
        reply.recycle();
        return optOut;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactForReply(1, newRequestParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactForReply(6, newRequestParcel());
        boolean enabled = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return enabled;
    }
}
