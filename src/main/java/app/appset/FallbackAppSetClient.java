package app.appset;

import android.content.Context;

import s1.h_2;

/**
 * Asks the primary client first. Certain failure codes from it are replaced by the fallback
 * client's result or by a readable error.
 */
public final class FallbackAppSetClient implements p1.b_2 {
    private final p1.b_2 primaryClient;
    private final p1.b_2 fallbackClient;

    public FallbackAppSetClient(Context context) {
        h_2 availability = h_2.f();
        this.primaryClient = new AppSetClient(context, availability);
        this.fallbackClient = CountryChoiceDialog.getInstance(context);
    }

    @Override
    public final M1.j_2 a() {
        return this.primaryClient.a().h(task -> {
            // Only a task for which neither n() nor l() holds is inspected. Every other task
            // passes through unchanged.
            if (!task.n() && !task.l()) {
                Exception exception = task.j();
                if (exception instanceof t1.b_2) {
                    int statusCode = ((t1.b_2) exception).b();
                    // Codes 43001, 43002, 43003 and 17 go to the fallback. Codes 43000 and 15
                    // become plain exceptions with messages. Any other code, or an exception that
                    // is not a t1.b_2, keeps the original task.
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                        if (statusCode == 43000) {
                            task = M1.m_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == 15) {
                            return M1.m_2.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        // Falls back to the locally managed client
                        task = this.fallbackClient.a();
                    }
                }
            }
            return task;
        });
    }
}
