package app.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AppSetIdResultCallback extends AppSetIdResultStub {
    final TaskCompletionSource source;

    AppSetIdResultCallback(AppSetClient client, TaskCompletionSource source) {
        super();
        this.source = source;
    }

    @Override
    public final void onResult(Status status, zzc info) {
        // Copies two fields of info into a new AppSetIdInfo. A null info is passed on as null instead of
        // being wrapped.
        TaskUtil.setResultOrApiException(status, info != null ? new AppSetIdInfo(info.zzb(), info.zza()) : null, this.source);
    }
}
