/*
 * Stand-in for the ad service's interstitial. It never fills an ad: every load is answered on the
 * main thread by onAdFailedToLoad with the code for "no fill", so show() is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the library's loadAd throws IllegalStateException if no ad unit ID is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(NO_FILL);
                }
            });
        }
    }

    public void show() {
    }
}
