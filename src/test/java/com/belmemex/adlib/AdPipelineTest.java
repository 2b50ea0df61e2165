/*
 * Robolectric test of the ad path, from server config to showing. It builds an ads response by
 * hand with one AdMob source for the main placement and passes it to AdsInfoHandler. It then
 * attaches the main ad to a live activity and runs the main looper. The assertions require that a
 * configured placement still ends up with nothing loaded and refuses to show.
 */
package com.belmemex.adlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belmemex.mobile.payment.SdkInitializer;
import com.belmemex.normal.ad.AdsInfoHandler;
import com.brivotra.shadowsocks.ApiTestBase;
import com.brivotra.shadowsocks.entity.RspAdsInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The ad pipeline started as the app starts it: the ad SDK stand-in answers no fill. */
public class AdPipelineTest extends ApiTestBase {

    @Test
    public void mainPlacementLoadsFromServerConfigAndGetsNoFill() {
        // Initialisation comes first, before any ad config exists.
        SdkInitializer.init(RuntimeEnvironment.getApplication(), "app-id");
        RspAdsInfo.AdListEntity.AdSourceEntity source = new RspAdsInfo.AdListEntity.AdSourceEntity();
        source.setSource("unit-main");
        source.setType(AdConstants.ADMOB_TYPE);
        source.setPriority(1);
        RspAdsInfo.AdListEntity place = new RspAdsInfo.AdListEntity();
        place.setAd_place(AdConstants.MAIN_PLACEMENT);
        place.setAd_source(Collections.singletonList(source));
        RspAdsInfo rsp = new RspAdsInfo();
        rsp.setAd_list(Collections.singletonList(place));
        AdsInfoHandler.handleAdsInfo(rsp);

        AdManager ads = AdManager.getInstance();
        assertTrue(ads.canShowAds());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ads.attachMain(home, null);
        // This holds only if attachMain picked up the source from the config handled above.
        assertTrue(ads.mainAd.hasSources());
        // Running the queued main-looper work lets the load attempt finish before the loaded state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ads.mainAd.isAdmobFullScreenLoaded());
        // With nothing loaded, showMain returns false and no review ad is due; releaseMain then
        // frees the placement.
        assertFalse(ads.showMain());
        assertFalse(ads.shouldShowReviewAd());
        ads.releaseMain();
    }
}
