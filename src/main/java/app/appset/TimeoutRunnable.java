package app.appset;

import com.google.android.gms.common.util.DefaultClock;

final class TimeoutRunnable implements Runnable {
    final LocalAppSetIdClient owner;

    TimeoutRunnable(LocalAppSetIdClient client) {
        this.owner = client;
    }

    @Override
    public final void run() {
        long expiry = this.owner.getExpiryTime();
        // An expiry of -1 means none is set. The state is cleared only when the clock is
        // strictly greater than the expiry.
        if (expiry != -1 && DefaultClock.getInstance().currentTimeMillis() > expiry) {
            LocalAppSetIdClient.clear(LocalAppSetIdClient.getContext(this.owner));
        }
    }
}
