/*
 * Callback the service invokes with a Status and the ID info result.
 */
package app.appset;

import android.os.IInterface;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    void onResult(Status status, zzc info);
}
