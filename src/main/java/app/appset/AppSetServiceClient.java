package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AppSetServiceClient extends AppSetServiceProxyBase implements IInterface {

    AppSetServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    /**
     * params and then the callback binder are written after the interface token. The service reads
     * them in that order.
     */
    public final void getAppSetIdInfo(p1.d_2 params, AppSetIdCallback callback) {
        Parcel data = obtainParcelWithToken();
        HttpResponse.b(data, params);
        HttpResponse.c(data, callback);
        transact(1, data);
    }
}
