// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads is not served):
// the events of a full-screen ad, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
