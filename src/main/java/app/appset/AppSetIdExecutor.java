/*
 * RemoteCall the task framework runs once connected. It takes the connected client's service and
 * sends a request built with two null arguments, plus an AppSetIdResultCallback that completes the
 * given TaskCompletionSource when the result arrives.
 */
package app.appset;

import android.os.RemoteException;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetIdExecutor implements RemoteCall {
    public final AppSetClient client;

    public AppSetIdExecutor(AppSetClient client) {
        this.client = client;
    }
    @Override
    public final void accept(Object gmsClient, Object taskSource) throws RemoteException {
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        AppSetServiceClient service = ((AppSetGmsClient) gmsClient).getService();
        service.getAppSetIdInfo(new zza(null, null), new AppSetIdResultCallback(this.client, source));
    }
}
