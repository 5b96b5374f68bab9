// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not served): the
// outcome handed to the initialization listener; no adapter is there to report on.
package com.google.android.gms.ads.initialization;

/**
 * Empty, unlike the SDK's adapter status map.
 */
public interface InitializationStatus {
}
