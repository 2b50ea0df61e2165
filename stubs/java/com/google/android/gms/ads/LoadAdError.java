/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry). No ad
 * server is reachable here: every load answers "no fill" on the main thread, so the app goes on
 * without ads.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The answer to every load: no ad to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
