package app.appset;

import app.process.h_2;

final class TimeoutRunnable implements Runnable {
    final CountryChoiceDialog owner;

    TimeoutRunnable(CountryChoiceDialog dialog, AccessMarker marker) {
        this.owner = dialog;
    }

    @Override
    public final void run() {
        long expiry = this.owner.getExpiryTime();
        // An expiry of -1 means none is set. The state is cleared only when h_2.d().a() is
        // strictly greater than the expiry.
        if (expiry != -1 && h_2.d().a() > expiry) {
            CountryChoiceDialog.clear(CountryChoiceDialog.getState(this.owner));
        }
    }
}
