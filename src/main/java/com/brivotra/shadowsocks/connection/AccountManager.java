/*
 * Static entry points for account actions: each one sends an asynchronous request through the
 * shared ApiClient service and reports back through an optional ResultCallback. Some flows also
 * post LoginResult or MisInfoEvent on the default EventBus. The shared loggingIn flag keeps login
 * and registration requests from overlapping; it is set before the request is queued and cleared
 * in each callback branch. Registration, setup-and-login and password change all finish by calling
 * loginWithPassword, so their outcome reaches the caller's callback the way a login's would.
 * Password and ticket logins then refresh account info with loadMisInfo, which copies the expiry
 * time into the cached RspLogin.
 */
package com.brivotra.shadowsocks.connection;

import android.text.TextUtils;
import android.widget.Toast;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.ToastUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.api.ApiCallback;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.ReqEditEmail;
import com.brivotra.shadowsocks.entity.ReqEditPwd;
import com.brivotra.shadowsocks.entity.ReqLogin;
import com.brivotra.shadowsocks.entity.ReqRegister;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspAdsReturn;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCheckQR;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.event.LoginResult;
import com.brivotra.shadowsocks.event.MisInfoEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class AccountManager {
    /**
     * Set on the calling thread and cleared inside network callbacks; volatile makes each write
     * visible to the other threads that read it.
     */
    public static volatile boolean loggingIn;

    // ================= 登录状态 =================
    public static boolean isLoggedIn() {
        // Two modes, chosen by ReqLogin.isJwt(). In JWT mode a cached RspLogin and a non-empty
        // token are needed. Otherwise a cached RspLogin and a session held by ApiClient are
        // needed. A cached login with an empty token therefore counts as logged out only in JWT
        // mode.
        if (ReqLogin.isJwt()) {
            return RspBase.getCache(RspLogin.class) != null &&
                    !TextUtils.isEmpty(RspLogin.getToken());
        } else {
            return RspBase.getCache(RspLogin.class) != null &&
                    ApiClient.getInstance().hasAbsSession();
        }
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    // ================= 登录 =================
    public static void loginWithPassword(String username, String password, AppApi.ResultCallback<RspLogin> callback) {
        // If a login is already in flight it returns without a toast and without calling the
        // callback, unlike loginByName and loginWithCredentials.
        LogUtils.i("login...");
        if (loggingIn) return;
        loggingIn = true;
        // Cookies from any earlier session are cleared before sending, so this login request goes
        // out without them.
        ApiClient.getInstance().clearCookies();

        ReqLogin req = new ReqLogin(MacInfo.getInstance(), username, password);
        ApiClient.getInstance().getApiService().login(req)
                .enqueue(new ApiCallback<RspLogin>() {
                    @Override
                    public void onError(String message) {
                        LogUtils.i("login..." + message);
                        loggingIn = false;
                        if (callback != null) callback.onFailure2(message);
                        LogUtils.e("sam  LoginEvent 3");
                        EventBus.getDefault().post(new LoginResult(false));
                    }

                    @Override
                    public void onResult(RspLogin lg) {
                        LogUtils.i("login..." + lg);
                        // The cached RspLogin is read only for the log line; lg is the object
                        // passed on to the callback.
                        RspLogin rsp = (RspLogin) RspBase.getCache(RspLogin.class);
                        if (rsp != null) LogUtils.i("after login " + rsp.nick);
                        LogUtils.e("sam  LoginEvent 4");
                        // Order matters to listeners: LoginResult(true) is posted while loggingIn
                        // is still true and before the credentials are saved, so a subscriber that
                        // checks isLoggingIn() at this point sees true.
                        EventBus.getDefault().post(new LoginResult(true));
                        // The username and password that worked are saved. editPassword later
                        // reads them back from this cache to log in again.
                        RspRegister.setCache(username, password);
                        loggingIn = false;
                        // Starts an account-info refresh without waiting for it; the callback
                        // below runs right away and does not see its result.
                        loadMisInfo(null);
                        if (callback != null) callback.onSuccess(lg);
                    }
                });
    }

    public static void loginByName(String name, AppApi.ResultCallback<RspLogin> callback) {
        // A plain variant: no cookie clearing, no LoginResult event and no account-info refresh.
        // Only the flag and the callback are handled.
        LogUtils.i("login...");
        if (loggingIn) {
            ToastUtils.showResToast(R.string.pending);
            return;
        }
        loggingIn = true;
        ReqLogin reqLogin = new ReqLogin(name);
        Call<RspLogin> crl = ApiClient.getInstance().getApiService().login(reqLogin);
        crl.enqueue(new ApiCallback<RspLogin>() {
            @Override
            public void onError(String message) {
                loggingIn = false;
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspLogin msg) {
                loggingIn = false;
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    public static void loginWithCredentials(String username, String password, String totp, AppApi.ResultCallback<RspLogin> callback) {
        // Same flow as loginByName, but the request carries a username, password and TOTP code.
        // The credentials are not cached on success.
        LogUtils.i("login...");
        if (loggingIn) {
            ToastUtils.showResToast(R.string.pending);
            return;
        }
        loggingIn = true;
        ReqLogin reqLogin = new ReqLogin(username, password, totp);
        Call<RspLogin> crl = ApiClient.getInstance().getApiService().login(reqLogin);
        crl.enqueue(new ApiCallback<RspLogin>() {
            @Override
            public void onError(String message) {
                loggingIn = false;
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspLogin msg) {
                loggingIn = false;
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    public static void loginByTicket(String ticket, AppApi.ResultCallback<RspLogin> callback) {
        LogUtils.i("login...");
        // When busy it shows a short pending toast with the app context instead of the plain
        // resource toast used by the other variants.
        if (loggingIn) {
            ToastUtils.showResToastWithDuration(BaseApp.getAppContext2(), R.string.pending, Toast.LENGTH_SHORT);
            return;
        }
        loggingIn = true;
        ApiClient.getInstance().clearCookies();

        ApiClient.getInstance().getApiService().login(new ReqLogin(ticket)).enqueue(new ApiCallback<RspLogin>() {
            @Override
            public void onError(String message) {
                // Cookies are cleared before the request, on failure and on success, so no cookie
                // set during the ticket exchange is kept.
                ApiClient.getInstance().clearCookies();
                loggingIn = false;
                if (callback != null) {
                    callback.onFailure2(message);
                }
                LogUtils.e("sam  LoginEvent 5");
                EventBus.getDefault().post(new LoginResult(false));
            }

            @Override
            public void onResult(RspLogin msg) {
                loggingIn = false;
                ApiClient.getInstance().clearCookies();
                loadMisInfo(null);
                LogUtils.e("sam  LoginEvent 6");
                EventBus.getDefault().post(new LoginResult(true));
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    public static void logout(AppApi.ResultCallback<RspLogin> callback) {
        // Both outcomes of the logout request are ignored. Nothing here clears cached login data,
        // cookies or loggingIn.
        ApiClient.getInstance().getApiService().logout().enqueue(new ApiCallback<RspBase>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onResult(RspBase msg) {
            }
        });
    }

    public static void setLoggingIn(boolean loggingIn) {
        // Lets other code force the guard on or off, for example to release it after a flow was
        // abandoned.
        AccountManager.loggingIn = loggingIn;
    }

    // ================= 注册 =================
    public static void register(AppApi.ResultCallback<RspLogin> callback) {
        // Registers this device using MacInfo; the server's answer carries a username and password
        // that are used at once to log in. If the answer is null the flag is cleared but the
        // callback is never called.
        LogUtils.i("register...");
        if (loggingIn) return;
        loggingIn = true;
        ReqRegister reqRegister = new ReqRegister(MacInfo.getInstance());
        Call<RspRegister> rrr = ApiClient.getInstance().getApiService().register(reqRegister);
        rrr.enqueue(new ApiCallback<RspRegister>() {
            @Override
            public void onError(String message) {
                loggingIn = false;
                // On failure cookies are cleared, so any partial session from the failed request
                // is dropped.
                ApiClient.getInstance().clearCookies();
                if (callback != null) callback.onFailure2(message);
            }

            @Override
            public void onResult(RspRegister rsp) {
                // The flag must be cleared before chaining, or the loggingIn check at the start of
                // loginWithPassword would return and the login would never be sent.
                loggingIn = false;
                if (rsp != null) {
                    loginWithPassword(rsp.username, rsp.password, callback);
                }
            }
        });
    }

    public static void setupAndLogin(ReqSetup reqSetup, AppApi.ResultCallback<RspLogin> callback) {
        // Checks run in order, email first, then password. Only the first failing check is
        // reported, and no request is sent.
        if (!DeviceUtils.isValidEmail(reqSetup.email)) {
            if (callback != null) callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_emailnotvalid));
            return;
        }
        if (!DeviceUtils.isValidPassword(reqSetup.password)) {
            if (callback != null) callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_passwordnotvalid));
            return;
        }
        ApiClient.getInstance().getApiService().setup(reqSetup)
                .enqueue(new ApiCallback<RspBase>() {
                    @Override
                    public void onError(String message) {
                        if (callback != null) callback.onFailure2(message);
                    }

                    @Override
                    public void onResult(RspBase rspBase) {
                        // The credentials are cached before the login is tried, so they stay
                        // cached even if that login fails.
                        RspRegister.setCache(reqSetup.email, reqSetup.password);
                        loginWithPassword(reqSetup.email, reqSetup.password, callback);
                    }
                });
    }

    public static void setupAccount(ReqSetup reqSetup, AppApi.ResultCallback<RspBase> callback) {
        // Unlike setupAndLogin there is no local validation and no login afterwards. The callback
        // runs before the credentials are cached.
        ApiClient.getInstance().getApiService().setup(reqSetup).enqueue(new ApiCallback<RspBase>() {
            @Override
            public void onError(String message) {
                if (callback != null) callback.onFailure2(message);
            }

            @Override
            public void onResult(RspBase rspBase) {
                if (callback != null) callback.onSuccess(rspBase);
                RspRegister.setCache(reqSetup.email, reqSetup.password);
            }
        });
    }

    // ================= 账号信息 =================
    public static void loadMisInfo(AppApi.ResultCallback<RspMisInfo> callback) {
        // Hand out the cached info first, then refresh it from the server
        if (callback != null) {
            // onCached may receive null when nothing has been cached yet. The network result
            // follows later through onSuccess or onFailure2.
            callback.onCached((RspMisInfo) RspBase.getCache(RspMisInfo.class));
        }
        // The request is keyed by the device uuid from MacInfo and the fixed AppApi.platform
        // value.
        ApiClient.getInstance().getApiService().getMisInfo(MacInfo.getInstance().uuid, AppApi.platform).enqueue(new ApiCallback<RspMisInfo>() {
            @Override
            public void onError(String message) {
                // MisInfoEvent is posted on both failure and success, so subscribers can refresh
                // their views either way.
                EventBus.getDefault().post(new MisInfoEvent());
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspMisInfo msg) {
                // Only expire_at_time is copied into the cached login, which is then saved again.
                // When no login is cached the new info still goes to the callback, but nothing is
                // written here.
                RspLogin rspLogin = (RspLogin) RspBase.getCache(RspLogin.class);
                if (rspLogin != null) {
                    rspLogin.expire_at_time = msg.expire_at_time;
                    rspLogin.setCache();
                }
                EventBus.getDefault().post(new MisInfoEvent());
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    public static void editEmail(ReqEditEmail reqEditEmail, AppApi.ResultCallback<Boolean> callback) {
        // Only the email format is checked locally. On success both RspRegister and RspMisInfo
        // caches take the new address, so later reads match the server.
        if (!DeviceUtils.isValidEmail(reqEditEmail.email)) {
            if (callback != null) callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_emailnotvalid));
            return;
        }
        ApiClient.getInstance().getApiService().editEmail(reqEditEmail)
                .enqueue(new ApiCallback<RspBase>() {
                    @Override
                    public void onError(String message) {
                        if (callback != null) callback.onFailure2(message);
                    }

                    @Override
                    public void onResult(RspBase rspBase) {
                        RspRegister.setCacheMail(reqEditEmail.email);
                        RspMisInfo.setCacheMail(reqEditEmail.email);
                        if (callback != null) callback.onSuccess(true);
                    }
                });
    }

    public static void editPassword(ReqEditPwd reqEditPwd, AppApi.ResultCallback<RspLogin> callback) {
        // Both rules share one message. For example, newpassword1 "abc12345" with newpassword2
        // "abc12346" fails even if the format is valid, and the user sees "password not valid"
        // rather than a mismatch error.
        if (!(DeviceUtils.isValidPassword(reqEditPwd.newpassword1) && reqEditPwd.newpassword1.equals(reqEditPwd.newpassword2))) {
            if (callback != null) callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_passwordnotvalid));
            return;
        }
        ApiClient.getInstance().getApiService().editPassword(reqEditPwd)
                .enqueue(new ApiCallback<RspBase>() {
                    @Override
                    public void onError(String message) {
                        if (callback != null) callback.onFailure2(message);
                    }

                    @Override
                    public void onResult(RspBase rspBase) {
                        // setCachePassword returns the cached registration record with the new
                        // password stored in it. Its username and password are used to log in
                        // again, so the caller's callback gets an RspLogin, not the edit result.
                        RspRegister rsp = RspRegister.setCachePassword(reqEditPwd.newpassword1);
                        loginWithPassword(rsp.username, rsp.password, callback);
                    }
                });
    }

    // ================= QR 登录 =================
    public static void loadQrCode(AppApi.ResultCallback<RspInitQR> callback) {
        // The response is passed on as it is, with no status check, unlike loadInitQr, checkQr and
        // confirmQr.
        ApiClient.getInstance().getApiService().createQr().enqueue(new ApiCallback<RspInitQR>() {
            @Override
            public void onError(String message) {
                if (callback != null) callback.onFailure2(message);
            }

            @Override
            public void onResult(RspInitQR msg) {
                if (callback != null) callback.onSuccess(msg);
            }
        });
    }

    public static void loadInitQr(String uuid, AppApi.ResultCallback<RspInitQR> callback) {
        ApiClient.getInstance().getApiService().initQr(uuid).enqueue(new ApiCallback<RspInitQR>() {
            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspInitQR msg) {
                // With no callback the result is dropped. A body whose status is not "ok" becomes
                // a failure carrying the server's error text, and a null body becomes the default
                // error string.
                if (callback == null) return;
                if (msg != null) {
                    // Calling equals on the literal stays null-safe when status is missing; a null
                    // status counts as failure.
                    if ("ok".equals(msg.status)) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onFailure2(msg.error);
                    }
                } else {
                    callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_default));
                }
            }
        });
    }

    public static void checkQr(String uuid, AppApi.ResultCallback<RspCheckQR> callback) {
        // Same status handling as loadInitQr: only "ok" counts as success.
        ApiClient.getInstance().getApiService().checkQr(uuid).enqueue(new ApiCallback<RspCheckQR>() {
            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspCheckQR msg) {
                if (callback == null) return;
                if (msg != null) {
                    if ("ok".equals(msg.status)) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onFailure2(msg.error);
                    }
                } else {
                    callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_default));
                }
            }
        });
    }

    public static void confirmQr(String uuid, AppApi.ResultCallback<RspBase> callback) {
        // Sends the fixed action "confirm" for the given uuid. Success again needs status "ok".
        ApiClient.getInstance().getApiService().qrAction(uuid, "confirm").enqueue(new ApiCallback<RspBase>() {
            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }

            @Override
            public void onResult(RspBase msg) {
                if (callback == null) return;
                if (msg != null) {
                    if ("ok".equals(msg.status)) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onFailure2(msg.error);
                    }
                } else {
                    callback.onFailure2(BaseApp.getAppContext2().getString(R.string.error_default));
                }
            }
        });
    }

    // ================= 广告 =================
    public static void loadAds(final ApiCallback<RspAdsReturn> callback) {
        // Errors are dropped without notifying the caller, so callback.onResult runs only on
        // success. callback must not be null, because it is used without a check.
        ApiClient.getInstance().getApiService().loadAds().enqueue(new ApiCallback<RspAdsReturn>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onResult(RspAdsReturn ads) {
                callback.onResult(ads);
                // After the ads are delivered, account info is refreshed with no callback of its
                // own; only the MisInfoEvent is posted.
                AccountManager.loadMisInfo(null);
            }
        });
    }

    public static void fetchAds(final ApiCallback<RspAdsReturn> callback) {
        // The caller's ApiCallback is handed straight to enqueue, so both its onError and its
        // onResult handle the response directly, with no extra steps here.
        ApiClient.getInstance().getApiService().fetchAds().enqueue(callback);
    }
}
