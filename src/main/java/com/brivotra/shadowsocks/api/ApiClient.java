/*
 * Builds and caches two Retrofit services on OkHttp clients that share one cookie list and the
 * same interceptors. Every request passes first through an interceptor that adds common query
 * parameters and an Authorization header, then through the logging interceptor. The singleton
 * constructor restores persisted cookies and registers for URL failover, which drops the connect
 * service so that the next getConnectService call rebuilds it against the newly selected base URL.
 * getApiService uses a keystore chosen by product id, while getConnectService uses a restricted
 * TLS setup and a cookie jar that saves and persists session cookies.
 */
package com.brivotra.shadowsocks.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.tordevio.core.url.UrlFailoverListener;
import com.tordevio.core.url.UrlSelector;
import com.google.gson.reflect.TypeToken;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.ScreenUtils;
import com.brivotra.shadowsocks.utils.SslUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient implements UrlFailoverListener {

    public static final String HELLO_SERVER = "/api/1/hello-server";
    public static final String USER_SETUP = "/api/1/user/setup";
    public static final String USER_EMAIL = "/api/1/user/email";
    public static final String CHANGE_PASSWORD = "/api/1/user/change-password";
    public static final String FORGET_PASSWORD = "/api/1/user/forget-password";
    public static final String RESET_PASSWORD = "/api/1/user/reset-password";
    public static final String LOGOUT = "/api/1/logout";
    public static final String QR_REQUEST = "/api/1/user/qr/req";
    public static final String QR_SCAN = "/api/1/user/qr/scan";
    public static final String QR_CHECK = "/api/1/user/qr/check";
    public static final String UPDATE_INFO = "/api/1/app/update-info";
    public static final String APP_STS = "/api/1/app/sts";
    public static final String IP = "/api/1/ip";
    public static final String FEEDBACK = "/api/1/app/feedback";
    public static final String ADS_RETURN = "/api/1/app/ads/return";
    public static final String APP_WALL = "/api/1/app/appwall";
    public static final String CHARGES_PLAY = "/api/1/charges/play";
    public static final String ADS = "/api/1/app/ads";
    public static final String SUBSCRIPTION_TRANSACTIONS = "/api/1/charges/subscription/transactions";
    public static final String CALLING_CODE = "/api/1/app/calling-code";
    public static final String FEEDBACKS = "/api/1/app/feedbacks";
    public static final String NOTIFICATIONS_READ = "/api/1/app/notifications/read";
    public static final String EMAIL = "/api/1/user/email";
    public static final String ORDER_TRANSACTIONS = "/api/2/order/transactions";
    public static final String SMS_CODE = "/api/1/user/smscode";
    public static final String SMS_CODE_2 = "/api/1/user/smscode2";
    public static final String SET_PASSWORD = "/api/1/user/set-password";
    public static final String USER_BINDING = "/api/1/user/binding";
    public static final String LINE = "/api/2/line";
    public static final String LINE_CONNECT = "/api/2/line/connect/%s";
    public static final String LINE_DISCONNECT = "/api/2/line/disconnect/%s";
    public static final String API_V1 = "/api/1";
    public static final String FPERF = "/api/1/fperf";
    public static final String API_V2 = "/api/2";
    public static final String LINE_FPERF = "/api/2/line/fperf";
    public static final String APP_USER_REGISTER = "/api/1/app/user/register";
    public static final String EXPERIENCE_PLAN = "/api/1/app/experience-plan";
    public static final String USER_REG = "/api/1/user/reg";
    public static final String USER_DELETE = "/api/1/user/delete";
    public static final String LOGIN = "/api/1/login";
    public static final String LINKS = "/api/1/app/links";
    public static final String LINES = "/api/1/lines";
    public static final String ADS_CONFIG = "/api/1/app/ads-config";
    public static final String REGION_LINES = "/api/1/region-lines";
    public static final String USER_LINE_ASSOCIATION = "/api/1/user-line-association";
    public static final String INS_USER_LINE_ASSOCIATION = "/api/1/ins/user-line-association";
    public static final String STATIC_DATA = "/api/1/app/static-data";
    public static final String CAPTCHA = "/api/2/captcha";
    public static final String INTERNAL_ADS = "/api/2/internal-ads";
    public static final String ROUTE_INFO = "/api/1/route-info";
    public static final String GOODS = "/api/1/goods";
    public static final String ORDERS = "/api/1/orders";
    public static final String CHARGES = "/api/1/charges";
    public static final String CHARGES_V2 = "/api/2/charges";
    public static final String SPONSORS = "/api/1/sponsors";
    public static final String USER_MISC_INFO = "/api/1/user/misc-info";
    public static final String NOTIFICATIONS = "/api/1/app/notifications";
    public static final String MENUS = "/api/1/menus";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile ApiClient instance = null;

    /**
     * Built lazily by initHttpClient on the first getApiService call; this client sends the shared
     * cookies but never stores new ones.
     */
    private OkHttpClient httpClient;
    /**
     * Built by initConnectClient and stays null until getConnectService has run once; it is
     * rebuilt after each failover.
     */
    private OkHttpClient belmemexClient;
    /**
     * One instance is shared by both clients, so paths added through requestRouteInfo affect
     * logging for both.
     */
    private MyHttpLoggingInterceptor loggingInterceptor;

    /**
     * Static and volatile, and lazily created; the field names are crossed with their types, so
     * apiService holds a ConnectApi and connectService holds an ApiService.
     */
    private static volatile ConnectApi apiService;
    private static volatile ApiService connectService;
    /**
     * Kept in step with cookieNames, and also used as the lock for every cookie read and write.
     */
    private List<Cookie> cookies = new ArrayList();
    /**
     * Holds the names already in cookies, so that mergeCookies can keep at most one cookie per
     * name.
     */
    private Set<String> cookieNames = new HashSet();

    private ApiClient() {
        // Must run before requestRouteInfo, which calls into this interceptor.
        this.loggingInterceptor = new MyHttpLoggingInterceptor(msg -> LogUtils.iFormat("Http", msg, true)).setLevel(MyHttpLoggingInterceptor.Level.BODY);
        // Restores persisted cookies before any client exists, so the first connect request
        // already carries the saved session.
        restoreCookies();
        requestRouteInfo(ROUTE_INFO);
        // Registers for failover callbacks; onFailover is the only place where connectService is
        // cleared.
        UrlSelector.getInstance().setListener(this);
    }

    private void requestRouteInfo(String host) {
        // Passes the route-info path to the shared logging interceptor; the effect depends on that
        // interceptor's addPath.
        loggingInterceptor.addPath(host);
    }

    /**
     * 拦截器，添加公参，
     */
    class CommonParamsInterceptor
            implements Interceptor {
        CommonParamsInterceptor() {
        }

        /**
         * Adds each common parameter only when the caller has not already set it and, for most of
         * them, only when the value is non-empty. For example, a request with ?channel=x keeps x,
         * while org, device and the others are appended from BaseApp and AppApi.
         */
        public Response intercept(Interceptor.Chain paramAnonymousChain)
                throws IOException {
            Request request = paramAnonymousChain.request();
            // Copies the original URL's scheme and host, so only query parameters are added to it.
            HttpUrl.Builder builder = request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host());
            int channel = 0;
            int org = 0;
            int item = 0;
            int item2 = 0;
            int item3 = 0;
            int item4 = 0;
            int item5 = 0;
            int item6 = 0;
            // Sets one flag for each common key already present in the query; the later checks
            // read these flags.
            for (String key : request.url().queryParameterNames()) {
                if (key.equals("channel")) {
                    channel = 1;
                }
                if (key.equals("org")) {
                    org = 1;
                }
                if (key.equals("access_token")) {
                }
                if (key.equals("device")) {
                    item = 1;
                }
                if (key.equals("mac")) {
                    item2 = 1;
                }
                if (key.equals("app_version")) {
                    item3 = 1;
                }
                if (key.equals("package_name")) {
                    item4 = 1;
                }
                if (key.equals("width_height")) {
                    item5 = 1;
                }
                if (key.equals("uuid")) {
                    item6 = 1;
                }
            }
            if ((channel == 0) && (!TextUtils.isEmpty(BaseApp.channelName))) {
                builder.addQueryParameter("channel", BaseApp.channelName);
            }
            if ((org == 0) && (!TextUtils.isEmpty(AppApi.app))) {
                builder.addQueryParameter("org", AppApi.app);
            }
            if ((item == 0) && (!TextUtils.isEmpty(AppApi.platform))) {
                builder.addQueryParameter("device", AppApi.platform);
            }
            // MacInfo is checked for null before its address is read.
            if (item2 == 0 && MacInfo.getInstance() != null && !TextUtils.isEmpty(MacInfo.getInstance().macAddress)) {
                builder.addQueryParameter("mac", MacInfo.getInstance().macAddress);
            }
            if (item3 == 0 && !TextUtils.isEmpty(BaseApp.deviceId)) {
                builder.addQueryParameter("app_version", BaseApp.deviceId);
            }
            if (item4 == 0 && !TextUtils.isEmpty(BaseApp.appName2)) {
                builder.addQueryParameter("package_name", BaseApp.appName2);
            }
            // Unlike the other parameters, this one has no emptiness check, so it is always added
            // when absent, for example width_height=1080x1920.
            if (item5 == 0) {
                builder.addQueryParameter("width_height", ScreenUtils.getScreenWidth(BaseApp.getAppContext2()) + "x" + ScreenUtils.getScreenHeight(BaseApp.getAppContext2()));
            }
            if (item6 == 0 && !TextUtils.isEmpty(DeviceIdUtils.getDeviceId(BaseApp.getAppContext2()))) {
                builder.addQueryParameter("uuid", DeviceIdUtils.getDeviceId(BaseApp.getAppContext2()));
            }
            // Added on every request without the presence check that the parameters above use.
            builder.addQueryParameter("realname", "true");
            // Uses the stored app_language setting, or the device locale's language when none is
            // stored. Only "en" maps to en-US; "zh" and every other value, such as "fr", fall back
            // to zh-Hans-CN.
            String lang = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), "app_language", Locale.getDefault().getLanguage());
            String language = "zh-Hans-CN";
            if (lang.equals("en")) {
                language = "en-US";
            } else if (lang.equals("zh")) {
                language = "zh-Hans-CN";
            }
            builder.addQueryParameter("langue", language);
            Request.Builder model = request.newBuilder();
            // Keeps the original method and body, so POST payloads pass through unchanged.
            model.method(request.method(), request.body());
            // header() replaces any Authorization header the caller set with the value from
            // RspLogin.
            model.header("Authorization", RspLogin.getAuthorization());
            return paramAnonymousChain.proceed(model.url(builder.build()).build());
        }
    }

    /**
     * Delegates each check to the platform default HttpsURLConnection verifier.
     */
    private class PlatformHostnameVerifier
            implements HostnameVerifier {
        private PlatformHostnameVerifier() {
        }

        public boolean verify(String paramString, SSLSession paramSSLSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
        }
    }

    /**
     * 创建OkHttpClientBuilder，添加拦截器，
     */
    private OkHttpClient.Builder newClientBuilder() {
        // The common-params interceptor is added before the logging interceptor, so the logs show
        // the URL with the added parameters and the Authorization header.
        CommonParamsInterceptor commonParamsInterceptor = new CommonParamsInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(commonParamsInterceptor)
                .addInterceptor(this.loggingInterceptor);
        // These timeouts are the defaults for both clients; initHttpClient raises the connect
        // timeout to 30 seconds.
        builder.connectTimeout(10L, TimeUnit.SECONDS).hostnameVerifier(new PlatformHostnameVerifier()).readTimeout(15L, TimeUnit.SECONDS).writeTimeout(15L, TimeUnit.SECONDS);
        return builder;
    }

    //apply singleton pattern
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化httpclient，主要是ssl校验使用哪个证书和cookiejar加入了cookielist，
     */
    private void initHttpClient() {
        // Chooses the keystore asset and password by BaseApp.productId: "52" and "42" each have
        // their own, and every other id uses the official one.
        OkHttpClient.Builder builder = newClientBuilder();
        try {
            //根据产品选择证书
            InputStream is = null;
            SslUtils.SslSetup sslSetup = null;

            if (BaseApp.productId.equals("52")) {
                is = BaseApp.getAppContext2().getAssets().open(Constants.bksSH);
                sslSetup = SslUtils.createSocketFactory(null, is, Constants.bksSHPwd);
                builder.sslSocketFactory(sslSetup.socketFactory, sslSetup.trustManager);
            } else if (BaseApp.productId.equals("42")) {
                is = BaseApp.getAppContext2().getAssets().open(Constants.bksArrow);
                sslSetup = SslUtils.createSocketFactory(null, is, Constants.bksArrowPwd);
                builder.sslSocketFactory(sslSetup.socketFactory, sslSetup.trustManager);
            } else {
                is = BaseApp.getAppContext2().getAssets().open(Constants.bksOfficial);
                sslSetup = SslUtils.createSocketFactory(null, is, Constants.bksOfficialPwd);
                builder.sslSocketFactory(sslSetup.socketFactory, sslSetup.trustManager);
            }
        } catch (IOException e) {
            LogUtils.i("getSslSocketFactory IOException...");
            e.printStackTrace();
        }
        // The 30-second connect timeout replaces the 10 seconds set in newClientBuilder.
        this.httpClient = builder.connectTimeout(30L, TimeUnit.SECONDS).cookieJar(new CookieJar() {
            public List<Cookie> loadForRequest(HttpUrl paramAnonymousHttpUrl) {
                synchronized (cookies) {
                    return cookies;
                }
            }

            // Empty, so responses on this client never add cookies; only the connect client
            // updates the shared list.
            public void saveFromResponse(HttpUrl paramAnonymousHttpUrl, List<Cookie> paramAnonymousList) {

            }
        }).build();
    }

    /**
     * 生成okhttpclient connectclient，与api有别
     */
    private void initConnectClient() {
        // Called again after each failover, so every call builds a fresh client that replaces
        // belmemexClient.
        OkHttpClient.Builder builder = newClientBuilder();

        // Limits the handshake to TLS 1.0–1.2 and the listed suites. Because
        // ConnectionSpec.CLEARTEXT is not in the list passed to connectionSpecs, this client makes
        // TLS connections only.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .supportsTlsExtensions(true)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
                ).build();
        SslUtils.SslSetup sslSetup = SslUtils.createAssetSocketFactory(BaseApp.getAppContext2());

        builder.sslSocketFactory(sslSetup.socketFactory, sslSetup.trustManager)
                .connectionSpecs(Collections.singletonList(spec))
                .cookieJar(new CookieJar() {
                    public List<Cookie> loadForRequest(HttpUrl paramAnonymousHttpUrl) {
                        synchronized (cookies) {
                            return cookies;
                        }
                    }

                    public void saveFromResponse(HttpUrl paramAnonymousHttpUrl, List<Cookie> paramAnonymousList) {
                        synchronized (cookies) {
                            // Merges under the cookies lock so that concurrent responses cannot
                            // corrupt the list and the name set.
                            mergeCookies(paramAnonymousList);
                            // Persists the whole list only when the ABS_FOBWIFISS session cookie
                            // is present; otherwise merged cookies stay in memory only.
                            if (hasAbsSession()) {
                                PrefsUtils.putValue(BaseApp.getAppContext2(), "absCookies", AppApi.gson.toJson(cookies));
                            }
                        }
                    }
                });
        this.belmemexClient = builder.build();
    }

    private void restoreCookies() {
        // An empty string means nothing is saved, either because no session was ever persisted or
        // because clearCookies ran.
        String absCookies = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), "absCookies", "");
        LogUtils.i(" add AbsCookies:" + absCookies);

        if (!TextUtils.isEmpty(absCookies)) {
            Type cookieListType = new TypeToken<ArrayList<Cookie>>() {
            }.getType();
            // Gson rebuilds the Cookie objects from the JSON written by the connect client's
            // saveFromResponse.
            mergeCookies(AppApi.gson.fromJson(absCookies, cookieListType));
        }
    }

    /**
     * The first cookie seen for a name wins: if "a" is already stored, a later "a" with a new
     * value is ignored until clearCookies empties both collections.
     */
    private void mergeCookies(List<Cookie> paramList) {
        for (Cookie cookie : paramList) {
            if (!this.cookieNames.contains(cookie.name())) {
                this.cookieNames.add(cookie.name());
                this.cookies.add(cookie);
            }
        }
    }

    @Override
    public void onFailover() {
        // Only the connect service is cleared; apiService keeps the base URL it was built with.
        connectService = null;
    }

    public void clearCookies() {
        synchronized (cookies) {
            // Clears both collections together to keep them in step, then blanks the persisted
            // copy so restoreCookies finds nothing.
            cookies.clear();
            cookieNames.clear();
            PrefsUtils.putValue(BaseApp.getAppContext2(), "absCookies", "");
        }
    }

    /**
     * 获取api
     */
    public ConnectApi getApiService() {
        // Double-checked lazy creation; the HTTP client is built only once, inside the lock.
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    initHttpClient();
                    // The base URL is read once here, and later URL changes do not reach this
                    // service.
                    Retrofit httpRetrofit = new Retrofit.Builder().baseUrl(UrlSelector.getInstance().getUrl()).addConverterFactory(GsonConverterFactory.create()).client(httpClient).build();
                    apiService = httpRetrofit.create(ConnectApi.class);
                }
            }
        }
        return apiService;
    }

    public OkHttpClient getConnectClient() {
        // Returns null until getConnectService has built the client.
        return belmemexClient;
    }

    /**
     * 获取使用connectclient的api
     */
    public ApiService getConnectService() {
        if (connectService == null) {
            synchronized (ApiClient.class) {
                if (connectService == null) {
                    // Builds a new client each time the service is recreated, replacing the old
                    // belmemexClient.
                    initConnectClient();
                    // Reads the current base URL from UrlSelector; after a failover this is the
                    // newly selected URL.
                    String address = UrlSelector.getInstance().getUrl();
                    Retrofit belmemexRetrofit = new Retrofit.Builder().baseUrl(address)
                            .client(belmemexClient)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    connectService = belmemexRetrofit.create(ApiService.class);

                }
            }
        }
        return connectService;
    }

    public String getUpdateInfoUrl() {
        // Joins the base URL, path and raw values without URL encoding, for example base +
        // "/api/1/app/update-info?channel=c&device=d&org=o".
        StringBuffer sb = new StringBuffer(UrlSelector.getInstance().getUrl());
        sb.append(UPDATE_INFO).append("?channel=").append(BaseApp.channelName).append("&device=").append(AppApi.platform)
                .append("&org=").append(AppApi.app);
        return sb.toString();
    }

    public boolean hasAbsSession() {
        synchronized (cookies) {
            // True only when the cookie list is non-empty and a cookie named ABS_FOBWIFISS has
            // been merged.
            if (cookies.size() > 0) {
                return cookieNames.contains("ABS_FOBWIFISS");
            }
            return false;
        }
    }

    public void resetConnectClient() {
        LogUtils.i("mConnectClient reset");
        // Runs on MainThreadExecutor, so the cancel and evict happen after this method returns.
        MainThreadExecutor.execute(new NamedTask() {
            public void run() {
                if (belmemexClient != null) {
                    LogUtils.i("mConnectClient evictAll");
                    // Cancels queued and running calls and closes idle pooled connections; the
                    // client and its services stay usable for new requests.
                    belmemexClient.dispatcher().cancelAll();
                    belmemexClient.connectionPool().evictAll();
                }
            }

            @NonNull
            public String getName() {
                return "reset belmemex client";
            }
        });
    }
}
