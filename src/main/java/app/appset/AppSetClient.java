package app.appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import s1.h_2;

public final class AppSetClient extends t1.d_2 implements p1.b_2 {
    private static final t1.a_2.g_2 CLIENT_KEY = new t1.a_2.g_2();

    private static final t1.a_2.a_3 CALLBACK_BUILDER = new AppSetClientBuilder();
    private static final t1.a_2 API = new t1.a_2("AppSet.API", CALLBACK_BUILDER, CLIENT_KEY);
    private final Context context;
    private final h_2 availability;
    AppSetClient(Context context, h_2 availability) {
        super(context, API, t1.a_2.d_2.a, t1.d_2.a_2.c);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final M1.j_2 a() {
        // The service is called only when availability.h returns 0. Any other result fails the
        // task at once with status 17, which FallbackAppSetClient answers by switching to its
        // fallback client.
        if (this.availability.h(this.context, 212800000) == 0) {
            return e(TaskApiCall.a().d(p1.h_2.a).b(new AppSetIdExecutor(this)).c(false).e(27601).a());
        }
        return M1.m_2.d(new t1.b_2(new Status(17)));
    }
}
