package app.appset;

import com.google.android.gms.common.api.Status;

final class AppSetIdResultCallback extends AppSetIdResultStub {
    final M1.k_2 callback;

    AppSetIdResultCallback(AppSetClient client, M1.k_2 source) {
        super();
        this.callback = source;
    }

    @Override
    public final void onResult(Status status, p1.f_2 info) {
        // Copies two fields of info into a new p1.c_2. A null info is passed on as null instead of
        // being wrapped.
        u1.k_2.a(status, info != null ? new p1.c_2(info.d(), info.c()) : null, this.callback);
    }
}
