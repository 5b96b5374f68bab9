package com.bridedor.saints;

import app.names2.SharedPrefs;
import app.names2.ThemeUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry screen that uses the time stored under the reclame key to decide whether to try an
 * interstitial first. Every path ends by starting MainActivity with CLEAR_TOP and finishing this
 * activity.
 */
public class AdActivity extends AppCompatActivity {
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);
    private boolean navigated;
    private boolean adLoaded;

    private ConsentInformation consentInfo;
    private InterstitialAd interstitialAd;

    private void initializeAds() {
        // getAndSet makes this body run only once, even though both onCreate and the consent-form
        // callback can call it.
        if (adsStarted.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(AdActivity.this, AdActivity::onInitializationComplete);

        MobileAds.setAppMuted(true);
        List<String> deviceList = Arrays.asList("E78A1458A5866E6B78298F18127AA4B1", "B3BF42B376D02D56E4AB22369113D5FF");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(deviceList).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    private static void onInitializationComplete(InitializationStatus status) {
    }

    private void loadConsentForm() {
        // The callback goes on whether or not err is set. An error is only logged, and ad setup
        // and the reclame check still run, unless onCreate has already run them.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, (@Nullable FormError err) -> {
            if (err != null) {
                Log.w("AdActivity", String.format("%s: %s", err.getErrorCode(), err.getMessage()));
            }

            if (adsStarted.get()) {
                return;
            }
            initializeAds();
            handleReclame();
        });
    }

    private static void logConsentError(FormError err) {
        Log.w("AdActivity", String.format("%s: %s", err.getErrorCode(), err.getMessage()));
    }

    /**
     * A stored value of 0 means no time was ever saved. The first launch only saves the time and
     * never shows an ad. After that, an ad is tried only when more than 600000 ms (10 * 60 * 1000)
     * have passed.
     */
    private void handleReclame() {
        AdRequest adRequest = new AdRequest.Builder().build();
        String reclameKey = getResources().getString(R.string.shared_pref_reclame);
        long lastReclame = SharedPrefs.getLong(getApplicationContext(), reclameKey, 0);
        long now = Calendar.getInstance().getTimeInMillis();

        // Si c'est la première fois, on n'affiche pas de pub,
        // mais on initialise l'horaire pour la prochaine fois
        if (lastReclame == 0) {
            Log.d("AdActivity", "onReclameFirst");
            SharedPrefs.putLong(getApplicationContext(), reclameKey, now);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Si la réclame a été lue plus de X minutes auparavant,
        // on charge une nouvelle pub
        else {
            long reclameDuration = 10 * 60 * 1000;
            long since = now - lastReclame;
            // The test is strict, so exactly 600000 ms since the last time still opens the app
            // directly.
            if (since > reclameDuration) {
                // La réclame est FINALEMENT prête à être lue
                navigated = false;
                adLoaded = false;

                Log.i("AdActivity", "onReclameToLoad");
                // On ABANDONNE au bout d'un certain délai, en cas de problème de chargement de la réclame.
                Handler handler = new Handler(Looper.getMainLooper());
                // The fallback after 12000 ms acts only if no ad has loaded, so an ad that is
                // already showing is not cut off by it.
                handler.postDelayed(this::onReclameTimedOut, 12000);

                InterstitialAd.load(this, getResources().getString(R.string.ad_reclame), adRequest, new AdLoadCallback(AdActivity.this, reclameKey, now, lastReclame));
            }
            // Si la réclame n'a pas été lue depuis assez longtemps,
            // on charge l'application
            else {
                Log.d("AdActivity", "onReclameNotYet: " + now + " - " + lastReclame + " (" + since + ") <= " + reclameDuration);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * This leaves for MainActivity only when neither a callback nor an earlier timeout has
     * navigated and no ad was loaded.
     */
    private void onReclameTimedOut() {
        Log.i("AdActivity", "onReclameTimedOut:" + navigated + "/" + adLoaded);
        if (!navigated && !adLoaded) {
            navigated = true;

            interstitialAd = null;

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeUtils.isDarkTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }

        setContentView(R.layout.activity_ad);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // Either callback can run after onCreate returns. When canRequestAds() is already true
        // below, the consent callback finds ads started and leaves the reclame check to onCreate.
        consentInfo.requestConsentInfoUpdate(this, params, this::loadConsentForm,
                AdActivity::logConsentError);

        if (consentInfo.canRequestAds()) {
            initializeAds();
            handleReclame();
        }
    }

    /**
     * Keeps the request time and the previous time from when the load started, so the saved value
     * refers to the request and not to when the callback ran.
     */
    private static class AdLoadCallback extends InterstitialAdLoadCallback {
        private final String reclameKey;
        private final long now;
        private final AdActivity adActivity;
        private final long lastShown;

        AdLoadCallback(AdActivity adActivity, String reclameKey, long now, long lastReclame) {
            this.adActivity = adActivity;
            this.reclameKey = reclameKey;
            this.now = now;
            this.lastShown = lastReclame;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // On abandonne, en cas de problème de chargement de la réclame.
            // On émet un avertissement.
            Log.i("AdActivity", "onReclameFailed: " + error.toString());
            // Does nothing if the timeout has already navigated. Otherwise it saves now - 480000
            // ms, which leaves 120000 ms of the 600000 ms window, so the next try comes about 2
            // minutes later.
            if (!adActivity.navigated) {
                adActivity.navigated = true;

                adActivity.interstitialAd = null;

                // On ne réessaye pas tout de suite de montrer la pub,
                // on n'ouvre l'app.
                // On retourne donc un horaire UN peu plus ancien, dans la limite de 10 mn.
                SharedPrefs.putLong(adActivity.getApplicationContext(), reclameKey, now - 8 * 60 * 1000);

                Intent intent = new Intent(adActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                adActivity.startActivity(intent);
                adActivity.finish();
            }
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // An ad that loads after the timeout has opened the app is not shown.
            if (!adActivity.navigated) {
                onInterstitialLoaded(interstitialAd);
            }
        }

        /**
         * The dismiss callback is attached before show(adActivity) is called. adLoaded = true turns
         * off the 12000 ms fallback. The time is saved at load, so the next ad waits 10 minutes
         * even if the ad is never dismissed.
         */
        public void onInterstitialLoaded(@NonNull InterstitialAd interstitialAd) {
            adActivity.interstitialAd = interstitialAd;

            adActivity.interstitialAd.setFullScreenContentCallback(new DismissCallback(this));

            adActivity.interstitialAd.show(adActivity);

            adActivity.adLoaded = true;
            Log.d("AdActivity", "onReclameTime: " + now + " - " + lastShown + " > " + 10 * 60 * 1000 + "(" + (now - lastShown) + ")");

            // On enregistre l'horaire de la réclame, afin de retarder la prochaine.
            SharedPrefs.putLong(adActivity.getApplicationContext(), reclameKey, now);
        }
    }

    /**
     * On dismissal this navigates only once, guarded by navigated, and saves the same request time
     * again.
     */
    private static class DismissCallback extends FullScreenContentCallback {
        private final AdLoadCallback adLoadCallback;

        DismissCallback(AdLoadCallback adLoadCallback) {
            this.adLoadCallback = adLoadCallback;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();

            if (!adLoadCallback.adActivity.navigated) {
                adLoadCallback.adActivity.navigated = true;

                SharedPrefs.putLong(adLoadCallback.adActivity.getApplicationContext(), adLoadCallback.reclameKey, adLoadCallback.now);
                Intent intent = new Intent(adLoadCallback.adActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                adLoadCallback.adActivity.startActivity(intent);
                adLoadCallback.adActivity.finish();
            }
        }
    }
}
