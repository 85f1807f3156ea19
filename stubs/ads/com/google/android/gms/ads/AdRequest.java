/*
 * Stand-in for the ad service's request: built by its Builder and handed to InterstitialAd,
 * carrying nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in reports: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
