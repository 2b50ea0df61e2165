/*
 * Wraps the app's server requests in static helpers that build a Retrofit call from ApiClient's
 * services and pass it, with a tag, to RequestManager, which reports back through a
 * RequestCallback. Multi-step flows are chained as RxJava observables: login then user info,
 * register then login, and the connect flow. The connect flow checks cached or fresh user info,
 * loads the line list from cache or server, then reuses a cached session or requests a new one.
 * Responses are cached through RspBase so later calls can skip requests, and each connect stage is
 * recorded on ConnectionTracker. syncRoute separately pulls two route lists and applies them to
 * the proxy configuration.
 */
package com.brivotra.shadowsocks.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ResUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.utils.ConfigUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.ApiService;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.api.ConnectApi;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.AppLinks;
import com.brivotra.shadowsocks.entity.BannerConfigModel;
import com.brivotra.shadowsocks.entity.LineInfo;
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
import com.brivotra.shadowsocks.entity.RspFperf;
import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspLineFperf;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMenuInfo;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspNotificationList;
import com.brivotra.shadowsocks.entity.RspOrderList;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.entity.RspRouteInfo;
import com.brivotra.shadowsocks.entity.RspSms;
import com.brivotra.shadowsocks.entity.RspSponsors;
import com.brivotra.shadowsocks.entity.RspStsInfo;
import com.brivotra.shadowsocks.entity.RspSubsList;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.entity.VerifyConfigModel;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.MisInfoLoadedEvent;
import com.brivotra.shadowsocks.logupload.ConnectionTracker;
import com.brivotra.shadowsocks.user.BindUser;
import com.brivotra.shadowsocks.user.BindUserManager;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Set;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerApi {

    /**
     * Response code for an expired membership. requestSession compares session errors against it,
     * and connectNode builds it into the error key it raises for an expired user, so both paths
     * report the same code. The field is public and not final, so changing it changes both paths.
     */
    public static int expiredCode = 40021;

    /**
     * Like most single-request methods below, this builds one Retrofit call and enqueues it under
     * a tag that names it in RequestManager. The first argument is the flag that initEmail calls
     * needLogin; it is false here.
     */
    public static void getAds(RequestManager.RequestCallback<RspAdsInfo> requestCallback) {
        Call<RspAdsInfo> call = ApiClient.getInstance().getConnectService().getAds();
        RequestManager.getInstance().enqueueCall(false, "getAds", call, requestCallback);
    }

    public static void getAppWall(RequestManager.RequestCallback<RspAppWall> requestCallback) {
        Call<RspAppWall> call = ApiClient.getInstance().getConnectService().getAppWall();
        RequestManager.getInstance().enqueueCall(false, "getAppWall", call, requestCallback);
    }

    /**
     * Enqueued with the flag set to true, unlike the other config reads around it.
     */
    public static void getBanner(RequestManager.RequestCallback<BannerConfigModel> requestCallback) {
        Call<BannerConfigModel> call = ApiClient.getInstance().getConnectService().getBanner();
        RequestManager.getInstance().enqueueCall(true, "getBanner", call, requestCallback);
    }

    public static void getCallingCode(RequestManager.RequestCallback<RspCallingCode> requestCallback) {
        Call<RspCallingCode> call = ApiClient.getInstance().getConnectService().getCallingCode();
        RequestManager.getInstance().enqueueCall(false, "getCallingCode", call, requestCallback);
    }

    public static void getCaptcha(RequestManager.RequestCallback<VerifyConfigModel> requestCallback) {
        Call<VerifyConfigModel> call = ApiClient.getInstance().getConnectService().getCaptcha();
        RequestManager.getInstance().enqueueCall(false, "getCaptcha", call, requestCallback);
    }

    /**
     * Defers the whole connect chain until subscription, so nothing is fetched when the observable
     * is built. connectNode receives the emitter so it can forward the final session or error.
     * Each new subscription runs the chain again from the user-info step.
     */
    private static Observable<RspConnect> connectObservable(final int lineId) {
        return Observable.create(new ObservableOnSubscribe<RspConnect>() {
            @Override
            public void subscribe(ObservableEmitter<RspConnect> emitter) {
                connectNode(lineId, emitter);
            }
        });
    }

    /**
     * Returns only the edit-password request. No login step follows it, even when it is reached
     * through editPasswordAndLogin.
     */
    private static Observable<RspBase> editPasswordRequest(ReqEditPwd reqEditPwd) {
        return editPassword(reqEditPwd);
    }

    public static void getExpPlan(RequestManager.RequestCallback<RspExpPlan> requestCallback) {
        Call<RspExpPlan> call = ApiClient.getInstance().getConnectService().getExpPlan();
        RequestManager.getInstance().enqueueCall(false, "getExpPlan", call, requestCallback);
    }

    public static void getFperfLine(RequestManager.RequestCallback<RspLineFperf> requestCallback) {
        Call<RspLineFperf> call = ApiClient.getInstance().getConnectService().getFperfLine();
        RequestManager.getInstance().enqueueCall(false, "getFprefLine", call, requestCallback);
    }

    /**
     * Uses the observable form so the same fetchLines request can also be chained inside
     * connectNode.
     */
    public static void getLines(RequestManager.RequestCallback<RspLine> requestCallback) {
        RequestManager.getInstance().enqueueObservable(true, "getLines", fetchLines(), requestCallback);
    }

    public static void getMenuInfo(RequestManager.RequestCallback<RspMenuInfo> requestCallback) {
        Call<RspMenuInfo> call = ApiClient.getInstance().getConnectService().getMenuInfo(AppApi.platform);
        RequestManager.getInstance().enqueueCall(false, "getMenuInfo", call, requestCallback);
    }

    /**
     * Always goes to the server through fetchMisInfo, unlike the connect flow, which goes through
     * getCachedMisInfo and may reuse a cached copy.
     */
    public static void getMisInfo(RequestManager.RequestCallback<RspMisInfo> requestCallback) {
        RequestManager.getInstance().enqueueObservable(true, "getMisInfo", fetchMisInfo(), requestCallback);
    }

    /**
     * Issues a fresh request on every call. It is shared by the plain getMisInfo call and by every
     * login chain that ends in user info.
     */
    private static Observable<RspMisInfo> fetchMisInfo() {
        Call<RspMisInfo> call = ApiClient.getInstance().getConnectService().getMisInfo();
        return RequestManager.getInstance().callToObservable(call);
    }

    /**
     * Chooses between cached and fresh user info for the connect flow. A missing cache, or one
     * with an empty nick, always fetches. Otherwise the cache is used while it is not expired, and
     * also in trial mode even when expired. An expired cache outside trial mode fetches again. For
     * example, an expired cache with trialMode true is returned as is, and connectNode's expiry
     * check is skipped by the same flag.
     */
    private static Observable<RspMisInfo> getCachedMisInfo() {
        RspMisInfo cache = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
        if (cache == null || TextUtils.isEmpty(cache.getNick())) {
            return fetchMisInfo();
        }
        if (!cache.isExpired() || BaseApp.trialMode) {
            return Observable.just(cache);
        }
        return fetchMisInfo();
    }

    /**
     * Requests the line list for this platform and the device uuid, passing a literal true as the
     * last argument.
     */
    private static Observable<RspLine> fetchLines() {
        Call<RspLine> call = ApiClient.getInstance().getConnectService().getLines(AppApi.platform, MacInfo.getInstance().uuid, true);
        return RequestManager.getInstance().callToObservable(call);
    }

    /**
     * Requests pages of 20 notifications; the page number is passed through unchanged.
     */
    public static void getNotifications(RequestManager.RequestCallback<RspNotificationList> requestCallback, int page) {
        Call<RspNotificationList> call = ApiClient.getInstance().getConnectService().getNotifications(20, page, MacInfo.getInstance().uuid, AppApi.platform);
        RequestManager.getInstance().enqueueCall(false, "getNotifications", call, requestCallback);
    }

    /**
     * Uses the same page size of 20 as notifications, but is enqueued with the flag set to true.
     */
    public static void getOrders(RequestManager.RequestCallback<RspOrderList> requestCallback, int page) {
        Call<RspOrderList> call = ApiClient.getInstance().getConnectService().getOrders(20, page, MacInfo.getInstance().uuid, AppApi.platform);
        RequestManager.getInstance().enqueueCall(true, "getOrders", call, requestCallback);
    }

    public static void getQrInfo(String qrId, RequestManager.RequestCallback<RspInitQR> requestCallback) {
        Call<RspInitQR> call = ApiClient.getInstance().getConnectService().getQRInfo(qrId);
        RequestManager.getInstance().enqueueCall(true, "getQRInfo", call, requestCallback);
    }

    /**
     * Produces a logged-in RspLogin by the shortest path. An existing login is returned from cache
     * with no request. Cached register credentials with both username and password go straight to
     * an email login. Otherwise the device registers first and then logs in with the new
     * credentials. markRegister is called on every path, so the tracker records registration even
     * when it came from cache.
     */
    private static Observable<RspLogin> loginOrRegister() {
        if (RspLogin.isLogin()) {
            ConnectionTracker.getInstance().markRegister();
            LogUtils.i("RspLogin getCache Success");
            return Observable.just((RspLogin) RspBase.getCache(RspLogin.class));
        }
        RspRegister rspRegister = (RspRegister) RspBase.getCache(RspRegister.class);
        // A missing username or password counts as no credentials, so a half-filled cache triggers
        // a fresh registration rather than a login attempt.
        if (rspRegister == null || TextUtils.isEmpty(rspRegister.username) || TextUtils.isEmpty(rspRegister.password)) {
            return registerRequest().flatMap(new Function<RspRegister, ObservableSource<RspLogin>>() {
                @Override
                public ObservableSource<RspLogin> apply(RspRegister result) throws Exception {
                    ConnectionTracker.getInstance().markRegister();
                    // Any unsuccessful register ends the chain with an error whose message is
                    // REGISTER_CODE followed by fob-1086, with the localized please-login text as
                    // its cause. Code 40007 also stores IS_ALREADY_REGISTERED as true and merges
                    // the returned cc, phone and email into the bound user before the error is
                    // raised.
                    if (!result.isSuccess()) {
                        LogUtils.i("RspRegister not success ");
                        String message = ResUtils.getString(R.string.please_login);
                        if (result.code == 40007) {
                            PrefsUtils.putValue(BaseApp.getAppContext2(), "IS_ALREADY_REGISTERED", Boolean.TRUE);
                            LogUtils.i("RspRegister 40007 Already registered ");
                            BindUserManager.getInstance().mergeBindUser(new BindUser(result.cc, result.phone, result.email));
                        }
                        String key = RequestManager.REGISTER_CODE + "fob-1086";
                        return Observable.error(new Throwable(key, new Throwable(message)));
                    }
                    // On success the already-registered flag is cleared and the register response
                    // is cached before logging in with its username and password through the email
                    // factory.
                    PrefsUtils.putValue(BaseApp.getAppContext2(), "IS_ALREADY_REGISTERED", Boolean.FALSE);
                    result.setCache();
                    return ServerApi.loginRequest(ReqLogin.createByEmail(result.username, result.password));
                }
            });
        }
        ConnectionTracker.getInstance().markRegister();
        LogUtils.i("RspRegister getCache Success");
        return loginRequest(ReqLogin.createByEmail(rspRegister.username, rspRegister.password));
    }

    /**
     * Requests a session for one line and reports on the emitter it is given; recommend is true
     * for the first request of an auto line. A line id that LineManager cannot resolve fails at
     * once with key Integer.MIN_VALUE and the no-more-lines text. Errors end the emitter, except
     * on auto lines, which may call this method again. On success the chosen line and session are
     * stored before the result is emitted.
     */
    private static void requestSession(final int lineId, final ObservableEmitter<RspConnect> emitter, final boolean recommend) {
        final LineInfo connectLine = LineManager.getInstance().getConnectLine(lineId);
        if (connectLine == null) {
            LogUtils.i("click node get session but lineInfo error => " + connectLine);
            emitter.onError(new Throwable(String.valueOf(Integer.MIN_VALUE), new Throwable(BaseApp.getAppContext2().getString(R.string.no_more_lines))));
            return;
        }
        // A direct request records the requested line now. A recommended request records its line
        // in onSuccess, using the id the response returns.
        if (!recommend) {
            ConnectionTracker.getInstance().recordLineInfo(connectLine);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("click node get session and lineInfo is =  ");
        sb.append(connectLine);
        sb.append(" | isAuto = ");
        sb.append(LineManager.getInstance().isAutoId(lineId));
        sb.append("| recommend = ");
        sb.append(recommend);
        LogUtils.i(sb.toString());
        RequestManager.getInstance().enqueueObservable(true, "getSession", sessionRequest(connectLine, recommend), new RequestManager.RequestCallback<RspConnect>() {
            @Override
            public void onError2(RequestError requestError) {
                // A null error is only logged, and nothing is sent to the emitter.
                if (requestError == null) {
                    LogUtils.w("click node get session onError but null");
                    return;
                }
                int code = requestError.getCode();
                LogUtils.w("click node get session onError  => " + requestError);
                // An empty message is replaced by a fixed text, so the comparisons below and the
                // error cause always get a non-empty string.
                String msg = TextUtils.isEmpty(requestError.getMsg()) ? "get session error" : requestError.getMsg();
                // The order of these checks matters. A login failure (code 20001 or the Require
                // login message) logs the bound user out first. An expired membership (expiredCode
                // or Membership Expired) fails next. Only after those does a non-auto line fail
                // directly. As a result, an auto line never retries a login or membership failure.
                if (code == 20001 || msg.equals("Require login")) {
                    BindUserManager.getInstance().logout();
                    emitter.onError(new Throwable(requestError.getKey(), new Throwable(msg)));
                    emitter.onComplete();
                    return;
                } else if (code == ServerApi.expiredCode || msg.equals("Membership Expired")) {
                    emitter.onError(new Throwable(requestError.getKey(), new Throwable(msg)));
                    emitter.onComplete();
                    return;
                } else if (!LineManager.getInstance().isAutoId(lineId)) {
                    LogUtils.w("not auto id and  callback error");
                    emitter.onError(new Throwable(requestError.getKey(), new Throwable(msg)));
                    emitter.onComplete();
                    return;
                } else {
                    // automatic line selection retries a few times before reporting the error
                    int retryCount = ConnectionTracker.getRetryCount();
                    // The counter lives on ConnectionTracker rather than in this call, and this
                    // class only reads and increments it. Starting from 0, failures at counts 0, 1
                    // and 2 call requestSession again; the failure seen at count 3 goes to the
                    // emitter.
                    if (retryCount < 3) {
                        LogUtils.w("errorTimes " + retryCount + " | and do doRequestSession ID_AUTO");
                        // The retry passes recommend false, so it asks for this same line id
                        // without recommendLine and records the line at once. It reuses the same
                        // emitter, so the attempt that finally succeeds or gives up is what the
                        // caller sees.
                        ServerApi.requestSession(lineId, emitter, false);
                        ConnectionTracker.setRetryCount(retryCount + 1);
                        return;
                    }
                    LogUtils.w("errorTimes over 10 times and callback error");
                    emitter.onError(new Throwable(requestError.getKey(), new Throwable(msg)));
                    emitter.onComplete();
                }
            }

            @Override
            public void onSuccess(RspConnect rspConnect) {
                LogUtils.i("click node get session success lineId = " + rspConnect.lineId);
                LineManager.getInstance().setConnectedLine(recommend, rspConnect.lineId, rspConnect.session);
                if (recommend) {
                    LineInfo findLine = LineManager.getInstance().findLine(rspConnect.lineId);
                    if (findLine != null) {
                        ConnectionTracker.getInstance().recordLineInfo(findLine);
                    } else {
                        ConnectionTracker.getInstance().setLineId(rspConnect.lineId);
                    }
                }
                emitter.onNext(rspConnect);
                emitter.onComplete();
            }
        });
    }

    /**
     * Reuses the cached RspConnect only when it has a config, is within the age limit, and the
     * request is either for the auto id or for the same line the cache was made for. Every other
     * case requests a new session. A cache without a config is treated like no cache at all.
     */
    private static Observable<RspConnect> getConnect(int lineId) {
        RspConnect rspConnect = (RspConnect) RspBase.getCache(RspConnect.class);
        if (rspConnect != null) {
            if (rspConnect.config != null) {
                // a cached session is reused for up to 11 hours
                if (TimeUtils.currentTimeMillis() - rspConnect.getCacheTime() > 60 * 60 * 11000) {
                    LogUtils.i("click node RspConnect cacheTime  timeout");
                    return requestConnect(lineId);
                } else if (LineManager.getInstance().isAutoId(lineId) || lineId == rspConnect.getLineId()) {
                    LogUtils.i("click node RspConnect use cache ");
                    return Observable.just(rspConnect);
                } else {
                    LogUtils.i("click node RspConnect need change");
                    return requestConnect(lineId);
                }
            }
        }
        LogUtils.i("click node RspConnect cache null");
        return requestConnect(lineId);
    }

    /**
     * The action string is sent unchanged, and the raw callback type leaves the result type to the
     * caller.
     */
    public static void getSmsCode(String cc, String phone, String action, RequestManager.RequestCallback requestCallback) {
        Call<RspSms> call = ApiClient.getInstance().getConnectService().getSmsCode(cc, phone, action);
        RequestManager.getInstance().enqueueCall(false, "getSmsCode", call, requestCallback);
    }

    /**
     * Sends the same request as getSmsCode plus a captcha value in a map, under the same
     * getSmsCode tag, so the two calls cannot be told apart by tag.
     */
    public static void getSmsCodeWithCaptcha(String cc, String phone, String action, String captcha, RequestManager.RequestCallback requestCallback) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("captcha", captcha);
        Call<RspSms> call = ApiClient.getInstance().getConnectService().getSmsCodeWithCaptcha(cc, phone, action, hashMap);
        RequestManager.getInstance().enqueueCall(false, "getSmsCode", call, requestCallback);
    }

    /**
     * Logs in with a phone SMS code and chains a fresh user-info request only if the login
     * response reports success. A failed login becomes an error whose message is the response code
     * and whose cause holds the server's error text.
     */
    private static Observable<RspMisInfo> smsLoginMisInfo(String cc, String phone, String smsCode) {
        return loginRequest(new ReqLogin(cc, phone, smsCode)).flatMap(new Function<RspLogin, ObservableSource<RspMisInfo>>() {
            @Override
            public ObservableSource<RspMisInfo> apply(RspLogin rspLogin) throws Exception {
                if (!rspLogin.isSuccess()) {
                    return Observable.error(new Throwable(String.valueOf(rspLogin.code), new Throwable(rspLogin.error)));
                }
                return ServerApi.fetchMisInfo();
            }
        });
    }

    public static void getSponsors(int page, String category, RequestManager.RequestCallback<RspSponsors> requestCallback) {
        Call<RspSponsors> call = ApiClient.getInstance().getConnectService().getSponsors(page, category, AppApi.platform);
        RequestManager.getInstance().enqueueCall(false, "getSponsorsr", call, requestCallback);
    }

    public static void getAppInfo(RequestManager.RequestCallback<RspAppInfo> requestCallback) {
        Call<RspAppInfo> call = ApiClient.getInstance().getConnectService().getAppInfo(MacInfo.getInstance().uuid, AppApi.platform);
        RequestManager.getInstance().enqueueCall(false, "appInfo", call, requestCallback);
    }

    public static void getSts(String type, RequestManager.RequestCallback<RspStsInfo> requestCallback) {
        Call<RspStsInfo> call = ApiClient.getInstance().getConnectService().getSts(type);
        RequestManager.getInstance().enqueueCall(true, "getSts", call, requestCallback);
    }

    public static void getSubList(RequestManager.RequestCallback<RspSubsList> requestCallback) {
        Call<RspSubsList> call = ApiClient.getInstance().getConnectService().getSubList(MacInfo.getInstance().uuid, AppApi.platform);
        RequestManager.getInstance().enqueueCall(true, "getSubList", call, requestCallback);
    }

    /**
     * Uses the same chain as smsLoginMisInfo, but the login request is built from a ticket alone.
     */
    private static Observable<RspMisInfo> ticketLoginMisInfo(String ticket) {
        return loginRequest(new ReqLogin(ticket)).flatMap(new Function<RspLogin, ObservableSource<RspMisInfo>>() {
            @Override
            public ObservableSource<RspMisInfo> apply(RspLogin rspLogin) throws Exception {
                if (!rspLogin.isSuccess()) {
                    return Observable.error(new Throwable(String.valueOf(rspLogin.code), new Throwable(rspLogin.error)));
                }
                return ServerApi.fetchMisInfo();
            }
        });
    }

    public static void getInitQR(RequestManager.RequestCallback<RspInitQR> requestCallback) {
        Call<RspInitQR> call = ApiClient.getInstance().getConnectService().initQR();
        RequestManager.getInstance().enqueueCall(false, "initQR", call, requestCallback);
    }

    public static void getGoods(String type, RequestManager.RequestCallback<RspGoods> requestCallback) {
        Call<RspGoods> call = ApiClient.getInstance().getConnectService().getGoods(AppApi.app, type, AppApi.platform, "2");
        RequestManager.getInstance().enqueueCall(false, "goods", call, requestCallback);
    }

    /**
     * Sends a single login request with a ticket. Unlike ticketLogin, it does not fetch user info
     * afterwards.
     */
    public static void loginTicket(String ticket, RequestManager.RequestCallback<RspLogin> requestCallback) {
        Call<RspLogin> call = ApiClient.getInstance().getConnectService().login(new ReqLogin(ticket));
        RequestManager.getInstance().enqueueCall(false, "login_ticket", call, requestCallback);
    }

    /**
     * Uses login type 2, which loginMisInfo turns into an email login. The country code is empty
     * because createByEmail takes none.
     */
    public static void accountLoginMisInfo(final String account, final String password, RequestManager.RequestCallback<RspMisInfo> requestCallback) {
        RequestManager.getInstance().enqueueObservable(false, "accountLoginAndReflashMisInfo", loginMisInfo(2, "", account, password), requestCallback);
    }

    /**
     * Builds the request from the device MacInfo together with the account and password. This is a
     * different ReqLogin constructor from the email and phone factories used in loginMisInfo.
     */
    public static void login(String account, String password, RequestManager.RequestCallback<RspLogin> requestCallback) {
        Call<RspLogin> call = ApiClient.getInstance().getConnectService().login(new ReqLogin(MacInfo.getInstance(), account, password));
        RequestManager.getInstance().enqueueCall(false, "login", call, requestCallback);
    }

    public static void getAppLinks(RequestManager.RequestCallback<AppLinks> requestCallback) {
        Call<AppLinks> call = ApiClient.getInstance().getConnectService().getAppLinks();
        RequestManager.getInstance().enqueueCall(false, "appLinks", call, requestCallback);
    }

    /**
     * Performs a direct SMS-code login with no user-info step; smsLogin is the chained form.
     */
    public static void loginPhone(String cc, String phone, String smsCode, RequestManager.RequestCallback<RspLogin> requestCallback) {
        Call<RspLogin> call = ApiClient.getInstance().getConnectService().login(new ReqLogin(cc, phone, smsCode));
        RequestManager.getInstance().enqueueCall(false, "login_phone_num", call, requestCallback);
    }

    /**
     * The bind endpoint is shared with bindPhone. The action value in the map, email here, tells
     * the two requests apart.
     */
    public static void bindEmail(String email, RequestManager.RequestCallback<RspBase> requestCallback) {
        ApiService connectService = ApiClient.getInstance().getConnectService();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "email");
        hashMap.put("email", email);
        Call<RspBase> call = connectService.bind(hashMap);
        RequestManager.getInstance().enqueueCall(false, "bindEmail", call, requestCallback);
    }

    /**
     * Makes only the server call and changes no local login state. Compare the session error path,
     * which calls BindUserManager.logout itself.
     */
    public static void logout(RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().logout();
        RequestManager.getInstance().enqueueCall(true, "logout", call, requestCallback);
    }

    /**
     * Sends action mobile with cc, phone and sms_code to the shared bind endpoint.
     */
    public static void bindPhone(String cc, String phone, String smsCode, RequestManager.RequestCallback requestCallback) {
        ApiService connectService = ApiClient.getInstance().getConnectService();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "mobile");
        hashMap.put("cc", cc);
        hashMap.put("phone", phone);
        hashMap.put("sms_code", smsCode);
        Call<RspBase> call = connectService.bind(hashMap);
        RequestManager.getInstance().enqueueCall(false, "bindPhone", call, requestCallback);
    }

    public static void patchCharge(int chargeId, RequestManager.RequestCallback<RspClaimCharge> requestCallback) {
        Call<RspClaimCharge> call = ApiClient.getInstance().getConnectService().patchCharge(chargeId, "true", "", MacInfo.getInstance().uuid, AppApi.platform);
        RequestManager.getInstance().enqueueCall(true, "patchCharge", call, requestCallback);
    }

    public static void cancelAccount(RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().cancelAccount();
        RequestManager.getInstance().enqueueCall(false, "cancelAccount", call, requestCallback);
    }

    /**
     * Login type 1 makes loginMisInfo build a phone login that uses the given country code.
     */
    public static void phoneLoginMisInfo(String cc, String phone, String password, RequestManager.RequestCallback<RspMisInfo> requestCallback) {
        RequestManager.getInstance().enqueueObservable(false, "phoneLoginAndReflashMisInfo", loginMisInfo(1, cc, phone, password), requestCallback);
    }

    public static void checkCharge(int chargeId, String type, RequestManager.RequestCallback<RspCreateCharge> requestCallback) {
        Call<RspCreateCharge> call = ApiClient.getInstance().getConnectService().checkCharge(chargeId, MacInfo.getInstance().uuid, AppApi.platform, type);
        RequestManager.getInstance().enqueueCall(true, "checkCharge", call, requestCallback);
    }

    public static void play(ReqPlay reqPlay, RequestManager.RequestCallback<RspPlay> requestCallback) {
        Call<RspPlay> call = ApiClient.getInstance().getConnectService().play(reqPlay);
        RequestManager.getInstance().enqueueCall(true, "play", call, requestCallback);
    }

    public static void checkQR(String qrId, RequestManager.RequestCallback<RspCheckQR> requestCallback) {
        Call<RspCheckQR> call = ApiClient.getInstance().getConnectService().checkQR(qrId);
        RequestManager.getInstance().enqueueCall(false, "checkQR", call, requestCallback);
    }

    /**
     * The action is the only field in the request body.
     */
    public static void postExpPlan(String action, RequestManager.RequestCallback<RspExpPlan> requestCallback) {
        ApiService connectService = ApiClient.getInstance().getConnectService();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", action);
        Call<RspExpPlan> call = connectService.postExpPlan(hashMap);
        RequestManager.getInstance().enqueueCall(false, "postExpPlan", call, requestCallback);
    }

    public static void checkUpdate(RequestManager.RequestCallback<RspUpdateInfo> requestCallback) {
        Call<RspUpdateInfo> call = ApiClient.getInstance().getConnectService().checkUpdate();
        RequestManager.getInstance().enqueueCall(false, "checkUpdate", call, requestCallback);
    }

    /**
     * Shared login step for the chained flows. It returns the call as an observable so login can
     * be followed by flatMap steps.
     */
    private static Observable<RspLogin> loginRequest(ReqLogin reqLogin) {
        Call<RspLogin> call = ApiClient.getInstance().getConnectService().login(reqLogin);
        return RequestManager.getInstance().callToObservable(call);
    }

    /**
     * Entry point of the connect flow. The tracker strategy is set from whether the line is the
     * auto id, with false as its second argument; sessionRequest later calls it with true, true
     * for a recommended request. An existing login is recorded as both registered and logged in
     * before connectObservable runs the user-info, lines and session steps.
     */
    public static void clickConnect(int lineId, RequestManager.RequestCallback<RspConnect> requestCallback) {
        ConnectionTracker.getInstance().setStrategy(LineManager.getInstance().isAutoId(lineId), false);
        if (RspLogin.isLogin()) {
            LogUtils.i("click node  and has login");
            ConnectionTracker.getInstance().markRegister();
            ConnectionTracker.getInstance().markLogin();
        }
        RequestManager.getInstance().enqueueObservable(true, "clickConnect", connectObservable(lineId), requestCallback);
    }

    public static void markNotificationRead(int notificationId, RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().readNotification(notificationId);
        RequestManager.getInstance().enqueueCall(false, "notification_read", call, requestCallback);
    }

    /**
     * Sends the fixed action confirm for the QR id. It is enqueued with the flag true, while
     * initQR and checkQR use false.
     */
    public static void confirmQRLogin(String qrId, RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().confirmQR(qrId, "confirm");
        RequestManager.getInstance().enqueueCall(true, "confirmQRLogin", call, requestCallback);
    }

    /**
     * Registers using the device MacInfo. register below sends the same request, but straight to a
     * callback instead of into a chain.
     */
    private static Observable<RspRegister> registerRequest() {
        Call<RspRegister> call = ApiClient.getInstance().getConnectService().register(new ReqRegister(MacInfo.getInstance()));
        return RequestManager.getInstance().callToObservable(call);
    }

    public static void createCharge(ReqCreateCharge reqCreateCharge, RequestManager.RequestCallback<RspCreateCharge> requestCallback) {
        Call<RspCreateCharge> call = ApiClient.getInstance().getConnectService().createCharge(reqCreateCharge);
        RequestManager.getInstance().enqueueCall(true, "createCharge", call, requestCallback);
    }

    public static void register(RequestManager.RequestCallback<RspRegister> requestCallback) {
        Call<RspRegister> call = ApiClient.getInstance().getConnectService().register(new ReqRegister(MacInfo.getInstance()));
        RequestManager.getInstance().enqueueCall(false, "register", call, requestCallback);
    }

    public static void createCharge2(ReqCreateCharge2 reqCreateCharge2, RequestManager.RequestCallback<RspCreateCharge> requestCallback) {
        Call<RspCreateCharge> call = ApiClient.getInstance().getConnectService().createCharge2(reqCreateCharge2);
        RequestManager.getInstance().enqueueCall(true, "createCharge2", call, requestCallback);
    }

    /**
     * Runs loginOrRegister under the registerAndLogin tag with the flag false.
     */
    public static void registerAndLogin(RequestManager.RequestCallback<RspLogin> requestCallback) {
        RequestManager.getInstance().enqueueObservable(false, "registerAndLogin", loginOrRegister(), requestCallback);
    }

    public static void createOrder(ReqCreateOrder reqCreateOrder, RequestManager.RequestCallback<RspCreateOrder> requestCallback) {
        Call<RspCreateOrder> call = ApiClient.getInstance().getConnectService().createOrder(reqCreateOrder);
        RequestManager.getInstance().enqueueCall(true, "createOrder", call, requestCallback);
    }

    /**
     * Defers a fresh session request. recommend is true exactly when the line id is the auto id,
     * so an auto click first asks for a recommended line, and any retry asks without one.
     */
    private static Observable<RspConnect> requestConnect(final int lineId) {
        return Observable.create(new ObservableOnSubscribe<RspConnect>() {
            @Override
            public void subscribe(ObservableEmitter<RspConnect> emitter) {
                ServerApi.requestSession(lineId, emitter, LineManager.getInstance().isAutoId(lineId));
            }
        });
    }

    /**
     * Runs the connect chain and forwards its result or error to the emitter. Step one validates
     * user info. Step two takes the line list from cache or server and stores it. Step three gets
     * a session through getConnect. Each rejection is raised as an error whose cause carries the
     * text shown to the user.
     */
    private static void connectNode(final int lineId, final ObservableEmitter<RspConnect> emitter) {
        getCachedMisInfo().flatMap(new Function<RspMisInfo, ObservableSource<RspLine>>() {
            @Override
            public ObservableSource<RspLine> apply(RspMisInfo rspMisInfo) throws Exception {
                int miscCode = RequestManager.MISC_INFO_CODE;
                if (!rspMisInfo.isSuccess()) {
                    LogUtils.w("click node getUserInfo but no success");
                    // The key joins MISC_INFO_CODE, fob and the response code. For response code
                    // 500 the key ends in fob500, and the cause carries the server's error text.
                    return Observable.error(new Throwable(miscCode + "fob" + rspMisInfo.code, new Throwable(rspMisInfo.error)));
                }
                // The info is cached again, and its user id is logged as the analytics screen,
                // before the checks run, so even a rejected user updates both.
                rspMisInfo.setCache();
                AnalyticsFacade.getInstance().logScreen(String.valueOf(rspMisInfo.user_id));
                // Trial mode skips the expiry check, matching getCachedMisInfo, which also returns
                // an expired cache in trial mode. The key ends in fob followed by expiredCode.
                if (rspMisInfo.isExpired() && !BaseApp.trialMode) {
                    LogUtils.i("click node getUserInfo but EXPIRED ");
                    return Observable.error(new Throwable(miscCode + "fob" + ServerApi.expiredCode, new Throwable(BaseApp.getAppContext2().getString(R.string.expired))));
                } else if (!rspMisInfo.is_realname && !rspMisInfo.isRealnameGrace()) {
                    String key;
                    if (RspMisInfo.isPswLogin()) {
                        key = miscCode + "fob-1087";
                    } else {
                        key = miscCode + "fob-1089";
                    }
                    return Observable.error(new Throwable(key, new Throwable(ResUtils.getString(R.string.please_bind_phone))));
                } else if (!RspMisInfo.isPswLogin() || rspMisInfo.password_setup) {
                    EventBus.getDefault().post(new MisInfoLoadedEvent());
                    ConnectionTracker.getInstance().markGetMiscInfo();
                    // Cached lines are used only when the cache is present, successful and
                    // non-empty; any other cache state fetches the list.
                    RspLine rspLine = (RspLine) RspBase.getCache(RspLine.class);
                    if (rspLine == null || !rspLine.isSuccess() || CollectionUtils.isEmpty(rspLine.lines)) {
                        return ServerApi.fetchLines();
                    }
                    LogUtils.i("RspLine getCache Success");
                    return Observable.just(rspLine);
                } else {
                    return Observable.error(new Throwable(miscCode + "fob-1088", new Throwable(ResUtils.getString(R.string.please_bind_pwd))));
                }
            }
        }).flatMap(new Function<RspLine, ObservableSource<RspConnect>>() {
            @Override
            public ObservableSource<RspConnect> apply(RspLine rspLine) throws Exception {
                // A failed list uses its response code as the key, with the get-lines-failed text
                // as the cause.
                if (!rspLine.isSuccess()) {
                    LogUtils.w("click node reqLines RspLine but not success ");
                    return Observable.error(new Throwable(String.valueOf(rspLine.code), new Throwable(BaseApp.getAppContext2().getString(R.string.get_lines_failed))));
                }
                // A successful but empty list is neither pushed to LineManager nor cached, so
                // LineManager keeps its current lines and getConnect still runs.
                if (CollectionUtils.isNotEmpty(rspLine.lines)) {
                    LineManager.getInstance().setLines(rspLine.lines);
                    rspLine.setCache();
                }
                ConnectionTracker.getInstance().markGetLines();
                return ServerApi.getConnect(lineId);
            }
        }).subscribe(new Observer<RspConnect>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(RspConnect rspConnect) {
                // Passes the session to the outer emitter and completes it, which delivers it to
                // the clickConnect callback.
                if (emitter != null) {
                    emitter.onNext(rspConnect);
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors keep their key and cause unchanged, so the callback sees the codes built
                // in the steps above. On an RxJava emitter, onComplete after onError has no
                // effect.
                if (emitter != null) {
                    emitter.onError(throwable);
                    emitter.onComplete();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    /**
     * Builds the POST for one line's session. For a recommended request it first restores the last
     * recommendation and sets the tracker strategy with true, true. The body always carries proto,
     * recommendLine, available_line, device and mac; for proto SSW it also carries enableMpx true
     * and the supported methods list.
     */
    private static Observable<RspConnect> sessionRequest(LineInfo lineInfo, boolean recommend) {
        if (lineInfo == null) {
            LogUtils.e("click node  requestSessionObservableByLineInfo but line is null");
            return Observable.error(new Throwable("Line is null"));
        }
        if (recommend) {
            AvailableManager.getInstance().restoreLastRecommend();
            ConnectionTracker.getInstance().setStrategy(true, true);
        }
        int lineId = lineInfo.id;
        String lineType = LineManager.getInstance().getLineType();
        StringBuilder sb = new StringBuilder();
        sb.append("click node  proto ");
        sb.append(lineType);
        sb.append(" | recommend = ");
        sb.append(recommend);
        sb.append("| isAuto ");
        sb.append(LineManager.getInstance().isAutoId(lineId));
        LogUtils.i(sb.toString());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("proto", lineType);
        hashMap.put("recommendLine", Boolean.valueOf(recommend));
        if ("SSW".equals(lineType)) {
            hashMap.put("enableMpx", Boolean.TRUE);
            hashMap.put("methods", Constants.Proto.SUPPORT_METHOD);
        }
        // The available line ids are requested from AvailableManager with the same proto string
        // that goes into the body.
        hashMap.put("available_line", AvailableManager.getInstance().getAvailableLineIds(lineType));
        hashMap.put("device", AppApi.platform);
        hashMap.put("mac", MacInfo.getInstance().uuid);
        Call<RspConnect> call = ApiClient.getInstance().getConnectService().connectLine(String.format("/api/2/line/connect/%s", Integer.valueOf(lineId)), hashMap);
        return RequestManager.getInstance().callToObservable(call);
    }

    private static Observable<RspBase> editPassword(ReqEditPwd reqEditPwd) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().editPassword(reqEditPwd);
        return RequestManager.getInstance().callToObservable(call);
    }

    /**
     * Sends action verify with the address. It is enqueued with the flag true, while bindEmail
     * uses false.
     */
    public static void sendEmail(String email, RequestManager.RequestCallback<RspBase> requestCallback) {
        ApiService connectService = ApiClient.getInstance().getConnectService();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "verify");
        hashMap.put("email", email);
        Call<RspBase> call = connectService.sendEmail(hashMap);
        RequestManager.getInstance().enqueueCall(true, "sendEmail", call, requestCallback);
    }

    public static void editPasswordAndLogin(ReqEditPwd reqEditPwd, RequestManager.RequestCallback<RspBase> requestCallback) {
        RequestManager.getInstance().enqueueObservable(true, "editPasswordAndLogin", editPasswordRequest(reqEditPwd), requestCallback);
    }

    /**
     * The password is the only field in the map.
     */
    public static void setPassword(String password, RequestManager.RequestCallback<RspBase> requestCallback) {
        ApiService connectService = ApiClient.getInstance().getConnectService();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("password", password);
        Call<RspBase> call = connectService.setPassword(hashMap);
        RequestManager.getInstance().enqueueCall(false, "setPwdReq", call, requestCallback);
    }

    public static void feedback(ReqFeedback reqFeedback, RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().feedback(reqFeedback);
        RequestManager.getInstance().enqueueCall(false, "feedback", call, requestCallback);
    }

    public static void initEmail(ReqSetup reqSetup, RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().setup(reqSetup);
        // register is matched exactly, so every other action string, including a different
        // spelling, is enqueued as needing login.
        boolean needLogin = !reqSetup.action.equals("register");
        RequestManager.getInstance().enqueueCall(needLogin, "initEmail", call, requestCallback);
    }

    public static void forgetPassword(String email, RequestManager.RequestCallback<RspForgetPassword> requestCallback) {
        // Email form: the request type is email, and the cc, phone and SMS-code slots are empty
        // strings.
        Call<RspForgetPassword> call = ApiClient.getInstance().getConnectService().forgetPassword(new ReqForgetPassword("email", email, "", "", ""));
        RequestManager.getInstance().enqueueCall(false, "forgetPassword", call, requestCallback);
    }

    public static void forgetPassword(String cc, String phone, String smsCode, RequestManager.RequestCallback<RspForgetPassword> requestCallback) {
        // Phone form: the request type is phone, the email slot is empty, and cc, phone and SMS
        // code are filled.
        Call<RspForgetPassword> call = ApiClient.getInstance().getConnectService().forgetPassword(new ReqForgetPassword("phone", "", cc, phone, smsCode));
        RequestManager.getInstance().enqueueCall(false, "forgetPassword", call, requestCallback);
    }

    public static void resetPassword(String token, String password, RequestManager.RequestCallback<RspBase> requestCallback) {
        Call<RspBase> call = ApiClient.getInstance().getConnectService().resetPassword(new ReqResetPassword(token, password));
        RequestManager.getInstance().enqueueCall(false, "resetPassword", call, requestCallback);
    }

    /**
     * Chained form of loginPhone that ends with a fresh user-info response.
     */
    public static void smsLogin(String cc, String phone, String smsCode, RequestManager.RequestCallback<RspMisInfo> requestCallback) {
        RequestManager.getInstance().enqueueObservable(false, "smsLoginAndReflashMisInfo", smsLoginMisInfo(cc, phone, smsCode), requestCallback);
    }

    /**
     * Posts stats to a host given at runtime rather than to the connect service, so the full https
     * URL is built and passed to reportStats. If OkHttp's HttpUrl.parse rejects the URL, the
     * callback, if any, gets a RequestError built from Integer.MIN_VALUE, -111 and a message
     * naming the URL, and no request is made.
     */
    public static void getFperf(String host, int duration, RequestManager.RequestCallback requestCallback) {
        ConnectApi apiService = ApiClient.getInstance().getApiService();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("duration", duration);
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(host);
        sb.append("/api/1/fperf");
        String url = sb.toString();
        if (HttpUrl.parse(url) == null) {
            if (requestCallback != null) {
                requestCallback.onError2(new RequestError(Integer.MIN_VALUE, -111, "url not validate!!!!" + url));
            }
            return;
        }
        Call<RspFperf> call = apiService.reportStats(url, hashMap);
        RequestManager.getInstance().enqueueCall(false, "fperf", call, requestCallback);
    }

    /**
     * Fires two independent route requests, cn-black and cn, both sending the stored
     * route_version, which defaults to "0". Both replies apply domain lists through
     * MainThreadExecutor, but only the cn-black reply saves a new route_version and merges app
     * lists. The replies are not ordered, so either may be applied first. A JsonSyntaxException in
     * either reply is caught and ignored.
     */
    public static void syncRoute() {
        String routeVersion = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), "route_version", "0");
        final ApiService connectService = ApiClient.getInstance().getConnectService();
        connectService.getRoute("cn-black", routeVersion, AppApi.platform).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // The body needs a "status" field; a body without one is ignored.
                if (body == null || !body.has("status") || !"ok".equals(body.get("status").getAsString())) {
                    return;
                }
                try {
                    // Only the domain update is posted through MainThreadExecutor; the version and
                    // app changes below run directly in this callback.
                    final RspRouteInfo rspRouteInfo = AppApi.gson.fromJson(body, RspRouteInfo.class);
                    MainThreadExecutor.execute(new NamedTask() {
                        @Override
                        public void run() {
                            // An absent or empty direct list passes null rather than an empty
                            // list.
                            if (rspRouteInfo != null && rspRouteInfo.domains != null && CollectionUtils.isNotEmpty(rspRouteInfo.domains.directList)) {
                                ConfigUtils.configProxyList(rspRouteInfo.domains.directList);
                            } else {
                                ConfigUtils.configProxyList(null);
                            }
                        }

                        @Override
                        @NonNull
                        public String getName() {
                            return "saveProxyList";
                        }
                    });
                    // The version is saved before the app merge, so a reply whose app lists are
                    // empty still advances route_version.
                    PrefsUtils.putValue(BaseApp.getAppContext2(), "route_version", rspRouteInfo.version);
                    ProxyAppInfo proxyAppInfo = LineManager.getInstance().getProxyAppInfo();
                    Set<String> apps = proxyAppInfo.getApps();
                    Set<String> newApps = proxyAppInfo.getApps();
                    // Stops without touching apps when the current set or the reply's proxy list
                    // is missing or empty. In that case the direct app list is not updated either.
                    if (apps == null || rspRouteInfo.apps == null || CollectionUtils.isEmpty(rspRouteInfo.apps.proxyList)) {
                        return;
                    }
                    // Adds each proxy app that equals no entry in the current set. For example,
                    // current {a, b} and reply [b, c] add only c. The reply's direct list then
                    // replaces the stored direct apps, and the whole ProxyAppInfo is saved back.
                    for (String proxyApp : rspRouteInfo.apps.proxyList) {
                        boolean exists = false;
                        for (String app : apps) {
                            if (proxyApp.equals(app)) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            newApps.add(proxyApp);
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("update proxy apps directList ");
                    sb.append(rspRouteInfo.apps.directList);
                    LogUtils.i(sb.toString());
                    proxyAppInfo.setApps(newApps);
                    proxyAppInfo.setDirectApps(rspRouteInfo.apps.directList);
                    LineManager.getInstance().setProxyApp(proxyAppInfo);
                } catch (JsonSyntaxException e) {
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                LogUtils.w("syncRoute = " + throwable);
            }
        });
        // The cn reply updates the full direct domain list and the cn proxy list and saves no
        // version. A failed request is ignored.
        connectService.getRoute("cn", routeVersion, AppApi.platform).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !"ok".equals(body.get("status").getAsString())) {
                    return;
                }
                try {
                    final RspRouteInfo rspRouteInfo = AppApi.gson.fromJson(body, RspRouteInfo.class);
                    MainThreadExecutor.execute(new NamedTask() {
                        @Override
                        public void run() {
                            RspRouteInfo.Domains domains;
                            if (rspRouteInfo != null && rspRouteInfo.domains != null && CollectionUtils.isNotEmpty(rspRouteInfo.domains.directList)) {
                                ConfigUtils.configProxyListAll(rspRouteInfo.domains.directList);
                            } else {
                                ConfigUtils.configProxyListAll(null);
                            }
                            RspRouteInfo routeInfo = rspRouteInfo;
                            // The proxy list is passed as it is, even when empty; only a missing
                            // reply or a missing domains object passes null.
                            if (routeInfo != null && (domains = routeInfo.domains) != null) {
                                ConfigUtils.configCnProxyList(domains.proxyList);
                            } else {
                                ConfigUtils.configCnProxyList(null);
                            }
                        }

                        @Override
                        @NonNull
                        public String getName() {
                            return "saveConfig";
                        }
                    });
                } catch (JsonSyntaxException e) {
                }
            }
        });
    }

    /**
     * Type 2 builds an email login from account and password; any other type builds a phone login
     * that uses cc. On success the account and password are cached through RspRegister.setCache
     * before user info is fetched. A failed login becomes an error keyed by its response code.
     */
    private static Observable<RspMisInfo> loginMisInfo(final int type, final String cc, final String account, final String password) {
        return loginRequest(type == 2 ? ReqLogin.createByEmail(account, password) : ReqLogin.createByPhone(cc, account, password)).flatMap(new Function<RspLogin, ObservableSource<RspMisInfo>>() {
            @Override
            public ObservableSource<RspMisInfo> apply(RspLogin rspLogin) throws Exception {
                if (rspLogin.isSuccess()) {
                    RspRegister.setCache(account, password);
                    return ServerApi.fetchMisInfo();
                }
                return Observable.error(new Throwable(String.valueOf(rspLogin.code), new Throwable(rspLogin.error)));
            }
        });
    }

    /**
     * Chained ticket login that ends in user info; loginTicket is the single-request form.
     */
    public static void ticketLogin(String ticket, RequestManager.RequestCallback<RspMisInfo> requestCallback) {
        RequestManager.getInstance().enqueueObservable(false, "ticketLoginAndReflashMisInfo", ticketLoginMisInfo(ticket), requestCallback);
    }
}
