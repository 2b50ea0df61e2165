/*
 * Declares the Retrofit endpoints the app calls, grouped into account, QR login, lines, content,
 * purchases and raw JSON variants. Typed methods return reply entities that ApiCallback can check;
 * the JsonObject methods return the raw tree, which ResponseCallback.enqueue parses into a class
 * the caller chooses. Each method only builds a Call, and nothing is sent until the caller
 * executes or enqueues it. Paths come from ApiClient constants, except for the @Url methods, which
 * take their address at call time.
 */
package com.brivotra.shadowsocks.api;

import com.google.gson.JsonObject;
import com.brivotra.shadowsocks.entity.AppLinks;
import com.brivotra.shadowsocks.entity.BannerConfigModel;
import com.brivotra.shadowsocks.entity.ReqCreateCharge;
import com.brivotra.shadowsocks.entity.ReqCreateCharge2;
import com.brivotra.shadowsocks.entity.ReqCreateOrder;
import com.brivotra.shadowsocks.entity.ReqEditPwd;
import com.brivotra.shadowsocks.entity.ReqFeedback;
import com.brivotra.shadowsocks.entity.ReqForgetPassword;
import com.brivotra.shadowsocks.entity.ReqLogin;
import com.brivotra.shadowsocks.entity.ReqPlay;
import com.brivotra.shadowsocks.entity.ReqRegister;
import com.brivotra.shadowsocks.entity.ReqResetPassword;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspAdsInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspAppWall;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCallingCode;
import com.brivotra.shadowsocks.entity.RspCheckQR;
import com.brivotra.shadowsocks.entity.RspClaimCharge;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.RspCreateCharge;
import com.brivotra.shadowsocks.entity.RspCreateOrder;
import com.brivotra.shadowsocks.entity.RspExpPlan;
import com.brivotra.shadowsocks.entity.RspForgetPassword;
import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspIp;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspLineFperf;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMenuInfo;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.entity.RspOrderList;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.entity.RspQueryDns;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.entity.RspServerInfo;
import com.brivotra.shadowsocks.entity.RspSms;
import com.brivotra.shadowsocks.entity.RspSponsors;
import com.brivotra.shadowsocks.entity.RspStsInfo;
import com.brivotra.shadowsocks.entity.RspSubsList;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.entity.VerifyConfigModel;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's API (ApiClient.getConnectService()); paths are the ApiClient constants.
 */
public interface ApiService {

    // account
    @POST(ApiClient.APP_USER_REGISTER)
    Call<RspRegister> register(@Body ReqRegister reqRegister);

    @POST(ApiClient.LOGIN)
    Call<RspLogin> login(@Body ReqLogin reqLogin);

    /**
     * Sends no body or query; the reply carries only RspBase's status fields.
     */
    @POST(ApiClient.LOGOUT)
    Call<RspBase> logout();

    /**
     * Only success or the error text comes back, since the reply is a bare RspBase.
     */
    @POST(ApiClient.USER_DELETE)
    Call<RspBase> cancelAccount();

    @GET(ApiClient.USER_MISC_INFO)
    Call<RspMisInfo> getMisInfo();

    /**
     * Sends a ReqSetup as the body and gets back only the base status.
     */
    @POST(ApiClient.USER_SETUP)
    Call<RspBase> setup(@Body ReqSetup reqSetup);

    /**
     * Free-form string map body; no key names are fixed here, so the caller decides what is sent.
     */
    @POST(ApiClient.USER_BINDING)
    Call<RspBase> bind(@Body HashMap<String, String> body);

    /**
     * Same free-form map body as bind.
     */
    @POST(ApiClient.USER_EMAIL)
    Call<RspBase> sendEmail(@Body HashMap<String, String> body);

    /**
     * Same free-form map body as bind, sent to the SET_PASSWORD path.
     */
    @POST(ApiClient.SET_PASSWORD)
    Call<RspBase> setPassword(@Body HashMap<String, String> body);

    /**
     * ReqEditPwd carries the current password and the new one twice.
     */
    @POST(ApiClient.CHANGE_PASSWORD)
    Call<RspBase> editPassword(@Body ReqEditPwd reqEditPwd);

    /**
     * Returns RspForgetPassword, unlike resetPassword, which returns only the base status.
     */
    @POST(ApiClient.FORGET_PASSWORD)
    Call<RspForgetPassword> forgetPassword(@Body ReqForgetPassword reqForgetPassword);

    @POST(ApiClient.RESET_PASSWORD)
    Call<RspBase> resetPassword(@Body ReqResetPassword reqResetPassword);

    /**
     * All three values go in the query string; Retrofit leaves out a query parameter whose value
     * is null.
     */
    @GET(ApiClient.SMS_CODE)
    Call<RspSms> getSmsCode(@Query("cc") String cc, @Query("phone") String phone, @Query("action") String action);

    /**
     * POST form of getSmsCode that sends a free-form body map along with the same query values.
     */
    @POST(ApiClient.SMS_CODE_2)
    Call<RspSms> getSmsCodeWithCaptcha(@Query("cc") String cc, @Query("phone") String phone, @Query("action") String action, @Body HashMap<String, String> body);

    @GET(ApiClient.CAPTCHA)
    Call<VerifyConfigModel> getCaptcha();

    // QR login
    @GET(ApiClient.QR_REQUEST)
    Call<RspInitQR> initQR();

    /**
     * This GET and confirmQR's POST share the QR_SCAN path; only the HTTP method tells them apart.
     */
    @GET(ApiClient.QR_SCAN)
    Call<RspInitQR> getQRInfo(@Query("qrid") String qrId);

    /**
     * Takes the same qrid as getQRInfo but returns RspCheckQR.
     */
    @GET(ApiClient.QR_CHECK)
    Call<RspCheckQR> checkQR(@Query("qrid") String qrId);

    /**
     * Both qrid and action travel in the query string, and no body is sent.
     */
    @POST(ApiClient.QR_SCAN)
    Call<RspBase> confirmQR(@Query("qrid") String qrId, @Query("action") String action);

    // lines and connect
    @GET(ApiClient.LINES)
    Call<RspLine> getLines(@Query("device") String device, @Query("mac") String mac, @Query("all") boolean all);

    @POST
    Call<RspConnect> connectLine(@Url String url, @Body HashMap<String, Object> body);

    @HTTP(method = "DELETE", hasBody = true)
    Call<RspBase> disconnectLine(@Url String url, @Body HashMap<String, Object> body);

    /**
     * getRoute and getRoutes build identical requests to ROUTE_INFO and both return the raw JSON
     * tree.
     */
    @GET(ApiClient.ROUTE_INFO)
    Call<JsonObject> getRoute(@Query("region") String region, @Query("version") String version, @Query("device") String device);

    @GET(ApiClient.ROUTE_INFO)
    Call<JsonObject> getRoutes(@Query("region") String region, @Query("version") String version, @Query("device") String device);

    @GET(ApiClient.LINE_FPERF)
    Call<RspLineFperf> getFperfLine();

    /**
     * This GET and postExpPlan's POST share EXPERIENCE_PLAN, and both return RspExpPlan.
     */
    @GET(ApiClient.EXPERIENCE_PLAN)
    Call<RspExpPlan> getExpPlan();

    @POST(ApiClient.EXPERIENCE_PLAN)
    Call<RspExpPlan> postExpPlan(@Body HashMap<String, Object> body);

    // content
    @GET(ApiClient.ADS)
    Call<RspAdsInfo> getAds();

    /**
     * Takes no parameters.
     */
    @GET(ApiClient.APP_WALL)
    Call<RspAppWall> getAppWall();

    @GET(ApiClient.INTERNAL_ADS)
    Call<BannerConfigModel> getBanner();

    @GET(ApiClient.CALLING_CODE)
    Call<RspCallingCode> getCallingCode();

    /**
     * Typed form of getMenu; both send only the device query.
     */
    @GET(ApiClient.MENUS)
    Call<RspMenuInfo> getMenuInfo(@Query("device") String device);

    /**
     * Paged by per_page and page; getNotificationsJson sends the same query set.
     */
    @GET(ApiClient.NOTIFICATIONS)
    Call<RspNotificationList> getNotifications(@Query("per_page") int perPage, @Query("page") int page, @Query("mac") String mac, @Query("device") String device);

    /**
     * The id travels as a query value even though this is a POST with no body.
     */
    @POST(ApiClient.NOTIFICATIONS_READ)
    Call<RspBase> readNotification(@Query("id") int id);

    /**
     * Paged by page alone, filtered by category and device.
     */
    @GET(ApiClient.SPONSORS)
    Call<RspSponsors> getSponsors(@Query("page") int page, @Query("category") String category, @Query("device") String device);

    /**
     * Typed form of getAppInfoJson with the same mac and device queries.
     */
    @GET(ApiClient.STATIC_DATA)
    Call<RspAppInfo> getAppInfo(@Query("mac") String mac, @Query("device") String device);

    @GET(ApiClient.APP_STS)
    Call<RspStsInfo> getSts(@Query("type") String type);

    @GET(ApiClient.LINKS)
    Call<AppLinks> getAppLinks();

    /**
     * Typed form of getUpdateInfo; both hit UPDATE_INFO.
     */
    @GET(ApiClient.UPDATE_INFO)
    Call<RspUpdateInfo> checkUpdate();

    @POST(ApiClient.FEEDBACK)
    Call<RspBase> feedback(@Body ReqFeedback reqFeedback);

    @GET(ApiClient.IP)
    Call<RspIp> getIp();

    @GET(ApiClient.HELLO_SERVER)
    Call<RspServerInfo> getServerInfo();

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Full address supplied at call time, as with downloadFile.
     */
    @GET
    Call<RspQueryDns> queryDns(@Url String url);

    // purchases
    @GET(ApiClient.GOODS)
    Call<RspGoods> getGoods(@Query("org") String org, @Query("type") String type, @Query("device") String device, @Query("version") String version);

    /**
     * Paged like getNotifications; getOrdersJson sends the same query set.
     */
    @GET(ApiClient.ORDERS)
    Call<RspOrderList> getOrders(@Query("per_page") int perPage, @Query("page") int page, @Query("mac") String mac, @Query("device") String device);

    /**
     * POST to the same ORDERS path that getOrders reads with GET.
     */
    @POST(ApiClient.ORDERS)
    Call<RspCreateOrder> createOrder(@Body ReqCreateOrder reqCreateOrder);

    @POST(ApiClient.CHARGES)
    Call<RspCreateCharge> createCharge(@Body ReqCreateCharge reqCreateCharge);

    /**
     * Second charge endpoint, with its own request type but the same RspCreateCharge reply.
     */
    @POST(ApiClient.CHARGES_V2)
    Call<RspCreateCharge> createCharge2(@Body ReqCreateCharge2 reqCreateCharge2);

    /**
     * {id} is filled from the int; for example, 42 makes the path CHARGES/42.
     */
    @GET(ApiClient.CHARGES + "/{id}")
    Call<RspCreateCharge> checkCharge(@Path("id") int id, @Query("mac") String mac, @Query("device") String device, @Query("type") String type);

    /**
     * PATCH with every value in the query string and no body.
     */
    @PATCH(ApiClient.CHARGES + "/{id}")
    Call<RspClaimCharge> patchCharge(@Path("id") int id, @Query("claim") String claim, @Query("receipt") String receipt, @Query("mac") String mac, @Query("device") String device);

    /**
     * Sends a ReqPlay body to CHARGES_PLAY and gets back RspPlay.
     */
    @POST(ApiClient.CHARGES_PLAY)
    Call<RspPlay> play(@Body ReqPlay reqPlay);

    /**
     * Filtered by mac and device only, with no paging.
     */
    @GET(ApiClient.SUBSCRIPTION_TRANSACTIONS)
    Call<RspSubsList> getSubList(@Query("mac") String mac, @Query("device") String device);

    // raw replies for AppApi
    @GET(ApiClient.UPDATE_INFO)
    Call<JsonObject> getUpdateInfo();

    /**
     * Raw form of getAds for ResponseCallback.enqueue.
     */
    @GET(ApiClient.ADS)
    Call<JsonObject> getAdsJson();

    @GET(ApiClient.CALLING_CODE)
    Call<JsonObject> getCallingCodes();

    /**
     * Like getMenu, with an extra type query.
     */
    @GET(ApiClient.MENUS)
    Call<JsonObject> getMenuByType(@Query("device") String device, @Query("type") String type);

    @GET(ApiClient.MENUS)
    Call<JsonObject> getMenu(@Query("device") String device);

    @GET(ApiClient.NOTIFICATIONS)
    Call<JsonObject> getNotificationsJson(@Query("per_page") int perPage, @Query("page") int page, @Query("mac") String mac, @Query("device") String device);

    @GET(ApiClient.ORDERS)
    Call<JsonObject> getOrdersJson(@Query("per_page") int perPage, @Query("page") int page, @Query("mac") String mac, @Query("device") String device);

    @GET(ApiClient.STATIC_DATA)
    Call<JsonObject> getAppInfoJson(@Query("mac") String mac, @Query("device") String device);

    /**
     * Raw form of getGoods with the same four queries.
     */
    @GET(ApiClient.GOODS)
    Call<JsonObject> getGoodsJson(@Query("org") String org, @Query("type") String type, @Query("device") String device, @Query("version") String version);

    /**
     * The only raw method that changes data: a PATCH on ORDERS/{id} carrying the new status in the
     * query.
     */
    @PATCH(ApiClient.ORDERS + "/{id}")
    Call<JsonObject> updateOrderStatus(@Path("id") int id, @Query("mac") String mac, @Query("device") String device, @Query("status") String status);
}
