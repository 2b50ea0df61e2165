/*
 * Wraps the app's backend requests as static helpers. Most of them build a Retrofit
 * Call<JsonObject> from ApiClient's connect service, fill in the device uuid from MacInfo and the
 * platform field, and hand the call, the expected response class and the caller's callback to
 * ResponseCallback.enqueue. updateRoutes instead handles its two route responses inline: it parses
 * them with the shared Gson instance, pushes the direct-domain lists into ConfigUtils, stores the
 * route version in preferences and merges server proxy apps into LineManager's proxy app info. The
 * static app and region fields are shared state that setAppAndRegion replaces and fetchGoods reads
 * at call time.
 */
package com.brivotra.shadowsocks.api;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dralarex.shadowsocks.utils.ConfigUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.RspAdsInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCallingCode;
import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.entity.RspMediaMenuInfo;
import com.brivotra.shadowsocks.entity.RspMenuInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.entity.RspOrderList;
import com.brivotra.shadowsocks.entity.RspRouteInfo;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppApi {
    /**
     * The one Gson instance used by both response parsers in updateRoutes.
     */
    public static Gson gson = new Gson();

    /**
     * Sent as the platform argument on most requests here, including the order, menu,
     * notification, app info and route calls.
     */
    public static String platform = "Android";
    /**
     * Public and mutable: fetchGoods reads app when it builds each request, so a setAppAndRegion
     * call affects only requests made after it, while region is only ever written in this class.
     */
    public static String app = "transocks";
    public static String region = "cn";

    /**
     * Callback base class with success, data, failure and error hooks, where only onData and
     * onFailure2 must be implemented and the other two do nothing by default; no method in this
     * class calls any of them.
     */
    public abstract static class ApiCallback<T> {
        public void onSuccess(T data) {
        }

        public abstract void onData(T data);

        public abstract void onFailure2(String err);

        public void onError(int code, String msg) {

        }
    }

    /**
     * Adds an optional onCached hook that does nothing unless a subclass overrides it.
     */
    public abstract static class ResultCallback<T> extends ApiCallback<T> {
        public void onCached(T data) {
        }
    }

    /**
     * Sends the status string closed for the given order together with the device uuid and
     * platform, and reads the reply as a plain RspBase.
     */
    public static void closeOrder(int order_id, ResponseCallback<RspBase> rspBaseApiCallback) {
        ResponseCallback.enqueue(ApiClient.getInstance().getConnectService().updateOrderStatus(order_id,
                MacInfo.getInstance().uuid, platform, "closed"), RspBase.class, rspBaseApiCallback);
    }

    public static void fetchUpdateInfo(final ResponseCallback<RspUpdateInfo> callback) {
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getUpdateInfo();
        ResponseCallback.enqueue(call, RspUpdateInfo.class, callback);
    }

    public static void fetchAds(final ResponseCallback<RspAdsInfo> callback) {
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getAdsJson();
        ResponseCallback.enqueue(call, RspAdsInfo.class, callback);
    }

    public static void fetchCallingCodes(final ResponseCallback<RspCallingCode> callback) {
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getCallingCodes();
        ResponseCallback.enqueue(call, RspCallingCode.class, callback);
    }

    public static void fetchMediaMenu(final ResponseCallback<RspMediaMenuInfo> callback) {
        // Requests the menu of type media for this platform, whereas fetchMenu asks for the
        // platform's menu without giving a type.
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getMenuByType(platform, "media");
        ResponseCallback.enqueue(call, RspMediaMenuInfo.class, callback);
    }

    public static void fetchMenu(final ResponseCallback<RspMenuInfo> callback) {
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getMenu(platform);
        ResponseCallback.enqueue(call, RspMenuInfo.class, callback);
    }

    public static void fetchNotifications(final ResponseCallback<RspNotificationList> callback, int pageIndex) {
        // With a null callback no request is sent at all, because nothing would receive the page.
        if (callback == null) return;
        // The page size is fixed at 20 items and pageIndex selects the page, so a caller loading
        // more results advances pageIndex itself.
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getNotificationsJson(20,
                pageIndex, MacInfo.getInstance().uuid, platform);
        ResponseCallback.enqueue(call, RspNotificationList.class, callback);
    }

    public static void fetchOrders(final ResponseCallback<RspOrderList> callback, int pageIndex) {
        // Uses the same null guard and fixed 20-item page size as fetchNotifications, here for the
        // device's orders.
        if (callback == null) return;
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getOrdersJson(20,
                pageIndex, MacInfo.getInstance().uuid, platform);
        ResponseCallback.enqueue(call, RspOrderList.class, callback);
    }


    public static void fetchAppInfo(final ResponseCallback<RspAppInfo> callback) {
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getAppInfoJson(MacInfo.getInstance().uuid, platform);
        ResponseCallback.enqueue(call, RspAppInfo.class, callback);
    }

    public static void fetchGoods(String url, final ResponseCallback<RspGoods> callback) {
        // Sends the current app value, the caller's url, the platform and the constant 2 as the
        // goods request arguments.
        Call<JsonObject> call = ApiClient.getInstance().getConnectService().getGoodsJson(app, url, platform, "2");
        ResponseCallback.enqueue(call, RspGoods.class, callback);
    }

    /**
     * The arguments are stored as given, primaryApp into app and secondaryApp into region, with no
     * null check.
     */
    public static void setAppAndRegion(String primaryApp, String secondaryApp) {
        app = primaryApp;
        region = secondaryApp;
    }

    public static void updateRoutes() {
        // The stored route version, which defaults to 0 when nothing has been saved yet, is passed
        // to both route requests below.
        String oldVersion = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), "route_version", "0");
        ApiService service = ApiClient.getInstance().getConnectService();
        // The cn-black list feeds configProxyList and also drives the version and proxy app
        // updates, while the cn list below only feeds configProxyListAll; the two calls are queued
        // independently and may complete in either order.
        service.getRoutes("cn-black", oldVersion, platform).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body != null) {
                    // Only a status of ok is processed, so a null body, any other status or a
                    // failed call leaves the lists, the version and the proxy apps as they were.
                    if ("ok".equals(body.get("status").getAsString())) {
                        try {
                            RspRouteInfo rspRouteDomains = gson.fromJson(body, RspRouteInfo.class);
                            // An absent or empty direct list is still passed on, as null, so
                            // ConfigUtils is called in both branches.
                            if (rspRouteDomains != null && CollectionUtils.isNotEmpty(rspRouteDomains.domains.directList)) {
                                ConfigUtils.configProxyList(rspRouteDomains.domains.directList);
                            } else {
                                ConfigUtils.configProxyList(null);
                            }
                            // The version is saved after the list has been handed to ConfigUtils,
                            // so the next updateRoutes call sends the version of the list that was
                            // just applied.
                            PrefsUtils.putValue(BaseApp.getAppContext2(), "route_version", rspRouteDomains.version);
                            ProxyAppInfo proxyAppInfo = LineManager.getInstance().getProxyAppInfo();
                            Set<String> proxyApps = proxyAppInfo.getApps();
                            Set<String> apps = proxyAppInfo.getApps();
                            // Merging happens only when local apps exist and the server sent a
                            // non-empty proxy list; otherwise LineManager is not updated.
                            if (proxyApps != null && rspRouteDomains.apps != null && !CollectionUtils.isEmpty(rspRouteDomains.apps.proxyList)) {
                                // Add the server's proxy apps that are not yet in the local list
                                for (String proxyApp : rspRouteDomains.apps.proxyList) {
                                    // isAdd marks a server entry that already appears locally; for
                                    // example, local {a, b} and server [b, c] add only c, giving
                                    // {a, b, c}.
                                    boolean isAdd = false;
                                    for (String app : proxyApps) {
                                        if (proxyApp.equals(app)) {
                                            isAdd = true;
                                        }
                                    }
                                    if (!isAdd) {
                                        apps.add(proxyApp);
                                    }
                                }
                                // The merged set is written back into the proxy app info and saved
                                // through LineManager.setProxyApp.
                                proxyAppInfo.setApps(apps);
                                LineManager.getInstance().setProxyApp(proxyAppInfo);
                            }
                        } catch (JsonSyntaxException e) {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
        // The cn route list uses the same version read above, but its handler neither stores a new
        // version nor touches the proxy apps.
        service.getRoutes("cn", oldVersion, platform).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body != null) {
                    if ("ok".equals(body.get("status").getAsString())) {
                        try {
                            RspRouteInfo rspRouteDomains = gson.fromJson(body, RspRouteInfo.class);
                            if (rspRouteDomains != null && CollectionUtils.isNotEmpty(rspRouteDomains.domains.directList)) {
                                ConfigUtils.configProxyListAll(rspRouteDomains.domains.directList);
                            } else {
                                ConfigUtils.configProxyListAll(null);
                            }
                        } catch (JsonSyntaxException e) {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
