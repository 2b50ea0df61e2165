/*
 * Routes an in-app link to a destination by its prefix: "http" opens the in-app web activity,
 * "action" runs rate or share, "flutter" looks up a route table, and "native" opens a fixed native
 * screen, the system browser or an app market. openSystemWeb separately hands an http URL to the
 * system browser. Unknown prefixes and unknown action URLs do nothing.
 */
package com.belmemex.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.belmemex.mobile.activity.MessageListActivity;
import com.belmemex.mobile.activity.OrderListActivity;
import com.belmemex.mobile.activity.PayerListActivity;
import com.belmemex.mobile.router.FlutterRoute;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.logupload.ReviewReporter;
import com.brivotra.shadowsocks.utils.AppStoreUtils;
import com.brivotra.shadowsocks.utils.ContextUtils;
import com.brivotra.shadowsocks.utils.ShareUtils;

public class UrlJumper {
    public static void jumpToUrl(Context context, String url) {
        // A null context or empty url returns before logging.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.e("alex jump url " + url);
        // startsWith("http") also covers https.
        if (url.startsWith("http")) {
            AppWebActivity.start(context, url);
        } else if (url.startsWith("action")) {
            if (url.equals("action://rateme")) {
                // Checked first: this package opens its own store listing whatever the channel.
                if (!TextUtils.isEmpty(context.getPackageName()) && context.getPackageName().equals("com.belmemex.gppro")) {//gp版本
                    LogUtils.e("alex  aaa");
                    AppStoreUtils.openAppDetail(context, context.getPackageName());
                }else if (BaseApp.channelName.equals("huawei")) {//华为渠道 直接跳转华为商店
                    LogUtils.e("alex  bbbb");
                    AppStoreUtils.openAppDetailInStore(context, context.getPackageName(), "com.huawei.appmarket");

                } else {//普通版本
                    LogUtils.e("alex  cccc");
                    // Every other build opens the listing of the fixed package
                    // "com.belmemex.normal", not the running package name.
                    AppStoreUtils.openAppDetail(context, "com.belmemex.normal");
                }

                // The review report runs after every rateme branch, in the order reset,
                // putUserInfo, appendAction with "menu", reportReview.
                ReviewReporter.getInstance().reset();
                ReviewReporter.getInstance().putUserInfo();
                ReviewReporter.getInstance().appendAction("menu");
                ReviewReporter.getInstance().reportReview();
            } else if (url.equals("action://share")) {
                // Same rules as LocaleUtils.shareApp, except that the package name comes from the
                // given context and a fixed label precedes the link.
                RspAppInfo rspAppInfo = RspBase.getCache(RspAppInfo.class);
                String shareUrl = null;
                String shareContent = null;
                if (BaseApp.channelName.equals("google")) {
                    shareUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                } else {
                    if (rspAppInfo != null) {
                        shareUrl = rspAppInfo.share_url;
                    }
                }

                if (rspAppInfo != null) {
                    shareContent = rspAppInfo.share_content;
                }

                shareUrl = TextUtils.isEmpty(shareUrl) ? "https://www.share-download.example" : shareUrl;
                shareContent = TextUtils.isEmpty(shareContent) ? context.getString(R.string.share_content) : shareContent;
                shareContent += "下载链接：" + shareUrl;

                ShareUtils.shareText(context, shareContent);
            }
        } else if (url.startsWith("flutter")) {
            // The whole url is the lookup key; unknown keys or routes without an activity class do
            // nothing.
            FlutterRoute route = FlutterRouteTable.getRoutes().get(url);
            if (route != null) {
                Class<?> cls = route.getActivityClass();
                if (cls == null) {
                    return;
                }
                // Started without FLAG_ACTIVITY_NEW_TASK; from a non-activity context Android
                // requires that flag.
                Intent intent = new Intent();
                intent.setClass(context, cls);
                context.startActivity(intent);
            }
        } else if (url.startsWith("native")) {
            // The keyword checks match anywhere in the url and run in this order, so the first
            // keyword found wins.
            if (url.contains("sponsor")) {
                context.startActivity(new Intent(context, PayerListActivity.class));
            } else if (url.contains("messagecenter")) {
                context.startActivity(new Intent(context, MessageListActivity.class));
            } else if (url.contains("orderHistory")) {
                context.startActivity(new Intent(context, OrderListActivity.class));
            } else {
                String systemWebUrl = url.substring("native://".length());
                if (systemWebUrl.startsWith("http")) {
                    // 系统浏览器
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(systemWebUrl);
                    intent.setData(uri);
                    context.startActivity(intent);
                } else if(systemWebUrl.startsWith("market")) {
                    // The same stripped string goes to the market helper; other targets are
                    // ignored.
                    AppStoreUtils.openMarketUrl(context, url.substring("native://".length()));
                }
            }
        }
    }

    public static void openSystemWeb(Context context, String url) {
        // Only http or https URLs are opened; anything else, including null or empty, is logged
        // and dropped.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // The context goes through ContextUtils.resolveContext before startActivity, unlike
            // jumpToUrl, which uses it directly.
            ContextUtils.resolveContext(context).startActivity(intent);
        } else {
            LogUtils.w("toSystemWeb but url not valid => " + url);
        }
    }
}
