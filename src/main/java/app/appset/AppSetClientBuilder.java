/*
 * Factory that the Play services Api machinery calls to create an AppSetGmsClient; it takes no
 * options and passes the context, looper, client settings and both connection callbacks unchanged
 * to the client's constructor.
 */
package app.appset;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class AppSetClientBuilder extends Api.AbstractClientBuilder<AppSetGmsClient, Api.ApiOptions.NoOptions> {

    @Override
    public AppSetGmsClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                       ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        return new AppSetGmsClient(context, looper, settings, callbacks, listener);
    }
}
