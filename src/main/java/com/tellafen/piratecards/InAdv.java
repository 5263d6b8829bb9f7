/*
 * Wraps one InterstitialAd that the listener and show() both use. The constructor wires the
 * listener before it starts the first load, so that load's outcome reaches it. Load results are
 * only logged under the GoogleAds tag, and every close starts the next load. show() never waits:
 * when nothing is loaded, it starts a load and returns.
 */
package com.tellafen.piratecards;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loading from the start; show() shows it once loaded, and each close loads
 * the next.
 */
public class InAdv {
    private InterstitialAd interstitialAd;

    public InAdv(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("GoogleAds", "interstitial load succ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("GoogleAds", "interstitial load fail: " + errorCode);
            }

            @Override
            public void onAdClosed() {
                // Reloading on close means a later show() can find an ad ready without asking for
                // one first.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Nothing is shown on this call; the ad appears only on a later show() made after this
            // load finishes.
            interstitialAd.loadAd(new AdRequest.Builder().build());
            Log.d("GoogleAds", "interstitial not loaded, try to load");
        }
    }
}
