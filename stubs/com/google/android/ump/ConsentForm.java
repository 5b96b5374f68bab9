// Stand-in for the User Messaging Platform's ConsentForm (the consent SDK is not served): only its
// dismissal listener is used.
package com.google.android.ump;

/**
 * No show method, unlike the SDK's form.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
