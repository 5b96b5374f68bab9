/*
 * Shared base for the proxy. It holds the remote binder and the interface descriptor, and builds
 * request parcels that start with that descriptor's token. It runs one transaction per call,
 * recycling the request parcel itself and leaving the reply for the caller to read and recycle.
 */
package ads.identifier.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdIdProxyBase implements IInterface {

    private final String descriptor;
    private final IBinder remote;

    protected AdIdProxyBase(IBinder proxy, String descriptor) {
        this.remote = proxy;
        // The interface descriptor is fixed, whatever the caller passes in.
        descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        this.descriptor = descriptor;
    }

    /**
     * The request parcel is always recycled in the finally block. On success the reply is returned
     * unrecycled, after readException has rethrown any exception the remote side wrote into it. If
     * a RuntimeException escapes, the reply is recycled before the exception is rethrown.
     */
    protected final Parcel transactForReply(int method, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(method, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * The caller owns the returned parcel until it is passed to transactForReply, which recycles
     * it.
     */
    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}
