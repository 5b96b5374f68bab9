package app.screens;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback which does nothing.
 */
class EmptyCallback implements Callback {

    /**
     * Both methods ignore their arguments, and outer is never read here.
     */
    final NameStatsFragment outer;

    EmptyCallback(NameStatsFragment nameStatsFragment) {
        this.outer = nameStatsFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    @Override
    public void onResponse(Call call, Response result) {

    }
}
