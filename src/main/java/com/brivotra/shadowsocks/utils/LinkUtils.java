/*
 * Routes a link by its prefix. Links starting with "http" open in the in-app web screen, links
 * starting with "market" go to the app store helper, and anything else is ignored.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;

import com.brivotra.shadowsocks.ui.activity.AppWebActivity;

public class LinkUtils {

    public static void openLink(Context context, String link) {
        if (link.startsWith("http")) {
            AppWebActivity.start(context, link);
        } else if (link.startsWith("market")) {
            if (link.startsWith("market")) {
                AppStoreUtils.openMarketLink(context, link);
            }
        }
    }

}
