/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry). No ad
 * server is reachable here: every load answers "no fill" on the main thread, so the app goes on
 * without ads.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
