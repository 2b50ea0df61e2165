/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry). No ad
 * server is reachable here: every load answers "no fill" on the main thread, so the app goes on
 * without ads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Delivers the no-fill answer of a load on the main thread. */
    public static void answerNoFill(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
