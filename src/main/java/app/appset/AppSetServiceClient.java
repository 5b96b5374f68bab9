/*
 * Proxy for the remote service: getAppSetIdInfo writes the interface token, the request and the
 * callback binder into one parcel, in that order, and sends it synchronously.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class AppSetServiceClient extends AppSetServiceProxyBase implements IInterface {

    AppSetServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void getAppSetIdInfo(zza params, AppSetIdCallback callback) {
        Parcel data = obtainParcelWithToken();
        ParcelUtils.writeTyped(data, params);
        ParcelUtils.writeBinder(data, callback);
        transact(1, data);
    }
}
