/*
 * Turns incoming transaction code 1 into onResult, reading the Status before the info object,
 * which must match the order the sender wrote them. Any other code returns false, which reports
 * the transaction as unhandled.
 */
package app.appset;

import android.os.Parcel;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetIdResultStub extends AppSetIdCallbackBinder implements AppSetIdCallback {
    public AppSetIdResultStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                onResult(ParcelUtils.readTyped(data, Status.CREATOR), ParcelUtils.readTyped(data, zzc.CREATOR));
                break;
            default:
                return false;
        }
        return true;
    }
}
