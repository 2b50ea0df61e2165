/*
 * Static helpers around the AdMob SDK: start it, tell whether its AdActivity is present, and set
 * its app volume.
 */
package com.belmemex.adlib;

import android.app.Activity;
import android.content.Context;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

public class AdmobHelper {
    public static void initialize(Context context, String applicationId, String clientToken) {
        //Admob
        MobileAds.initialize(
                context,
                initializationStatus -> LogUtils.i(AdConstants.TAG, "initAdmob MobileAds onInitializationComplete"));
    }

    public static boolean isAdActivityShowing() {
        // True when ActivityStack holds an AdActivity, meaning a full-screen AdMob ad is open.
        return ActivityStack.getInstance().containsActivity(AdActivity.class);
    }


    public static boolean isAdActivity(Activity activity) {
        return activity != null && activity.getClass().equals(AdActivity.class);
    }

    public static void setMuted(boolean isMuted) {
        // Only muting acts: true sets the app volume to 0, and false leaves the volume as it is.
        if (isMuted) MobileAds.setAppVolume(0);
    }

}
