/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry). No ad
 * server is reachable here: every load answers "no fill" on the main thread, so the app goes on
 * without ads.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
