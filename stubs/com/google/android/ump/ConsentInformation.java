// Stand-in for the User Messaging Platform's ConsentInformation (the consent SDK is not served):
// the consent state, kept across launches as the SDK keeps it, unknown until a first update, which
// finds that no consent is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences store;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation(Context context) {
        store = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Ignores the activity and params and never calls onFailure, where the SDK asks its server
        // and may report a failure or a required consent.
        new Handler(Looper.getMainLooper()).post(() -> {
            store.edit().putString("privacyOptions", PrivacyOptionsRequirementStatus.NOT_REQUIRED.name()).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(store.getString("privacyOptions", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    /** Ads may be requested once an update has found that no consent is required. */
    public boolean canRequestAds() {
        return getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
