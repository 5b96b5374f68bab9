/*
 * A Retrofit callback that ignores both success and failure, for requests whose reply is not used.
 */
package app.screens;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback which does nothing.
 */
class EmptyCallback implements Callback {

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    @Override
    public void onResponse(Call call, Response result) {

    }
}
