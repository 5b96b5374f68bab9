package app.appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Asks the primary client first. Certain failure codes from it are replaced by the fallback
 * client's result or by a readable error.
 */
public final class FallbackAppSetClient implements AppSetIdClient {
    private final AppSetIdClient primaryClient;
    private final AppSetIdClient fallbackClient;

    public FallbackAppSetClient(Context context) {
        GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
        this.primaryClient = new AppSetClient(context, availability);
        this.fallbackClient = LocalAppSetIdClient.getInstance(context);
    }

    @Override
    public final Task getAppSetIdInfo() {
        return this.primaryClient.getAppSetIdInfo().continueWithTask(task -> {
            // Only a task that neither succeeded nor was canceled is inspected. Every other task
            // passes through unchanged.
            if (!task.isSuccessful() && !task.isCanceled()) {
                Exception exception = task.getException();
                if (exception instanceof ApiException) {
                    int statusCode = ((ApiException) exception).getStatusCode();
                    // Codes 43001, 43002, 43003 and 17 go to the fallback. Codes 43000 and 15
                    // become plain exceptions with messages. Any other code, or an exception that
                    // is not an ApiException, keeps the original task.
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                        if (statusCode == 43000) {
                            task = Tasks.forException(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == 15) {
                            return Tasks.forException(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        // Falls back to the locally managed client
                        task = this.fallbackClient.getAppSetIdInfo();
                    }
                }
            }
            return task;
        });
    }
}
