/*
 * Shared binder-proxy plumbing. obtainParcelWithToken starts a request parcel with the interface
 * token, and transact sends it and then recycles both parcels, so a parcel must not be used again
 * once it is passed in.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppSetServiceProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;
    protected AppSetServiceProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }
    @Override
    public final IBinder asBinder() {
        return binder;
    }
    protected final void transact(int transactionCode, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns; the throw lets the compiler treat this branch as
            // exiting, and the original exception, checked or not, reaches the caller unchanged.
            throw rethrowUnchecked(throwable);
        }
    }
    protected final Parcel obtainParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
