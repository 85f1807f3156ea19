/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads is not served here, and an ad
 * service is not rebuilt). It holds only the callbacks MainActivity overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
