/*
 * Stand-in for the ad service's request: built by its Builder and handed to InterstitialAd,
 * carrying nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
