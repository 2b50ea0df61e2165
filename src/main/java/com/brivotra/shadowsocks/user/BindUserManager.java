/*
 * Keeps the one in-memory bound user, loading it once from app preferences as JSON and writing the
 * whole object back after each change. The setters and mergeBindUser update fields and then save.
 * logout tears down session caches, replaces the user with an email-only one, saves it and posts
 * events. getBindUser hands out the live object, so edits made through it are persisted only when
 * a later save runs.
 */
package com.brivotra.shadowsocks.user;

import android.text.TextUtils;

import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspExpPlan;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.FperfResultEvent;
import com.brivotra.shadowsocks.event.StopConnectEvent;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.logupload.OssLogUploader;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

public class BindUserManager {
    /**
     * volatile, so the double-checked getInstance never hands another thread a partly built
     * manager.
     */
    private static volatile BindUserManager instance;

    /**
     * Preference key under which the user JSON is read and written.
     */
    private final String key = "key_user_info";

    private BindUser bindUser;

    private BindUserManager() {
        bindUser = JsonUtils.fromJson((String) PrefsUtils.getAppValue(key, ""), BindUser.class);
        // When fromJson yields null, an email-only user takes its place, so the getters and
        // setters never meet a null bindUser.
        if (bindUser == null) {
            bindUser = new BindUser("");
        } else {
            LogUtils.i("bindUser = > " + bindUser);
        }
    }

    public static BindUserManager getInstance() {
        if (instance == null) {
            synchronized (BindUserManager.class) {
                if (instance == null) {
                    instance = new BindUserManager();
                }
            }
        }
        return instance;
    }

    private void saveBindUser() {
        PrefsUtils.putAppValue(key, JsonUtils.toJsonString(bindUser));
    }

    /**
     * Clears the session: log upload, cookies, cached responses and lines, then posts events so
     * listeners can react. bindUser is replaced by an empty user and saved.
     */
    public void logout() {
        OssLogUploader.getInstance().release();
        ApiClient.getInstance().clearCookies();
        RspBase.clear(RspRegister.class);
        RspBase.clear(RspLogin.class);
        RspBase.clear(RspMisInfo.class);
        RspBase.clear(RspLine.class);
        RspBase.clear(RspExpPlan.class);
        LineManager.getInstance().reset();
        bindUser = new BindUser("");
        saveBindUser();
        AnalyticsFacade.getInstance(). logScreen("");
        SharedPrefsUtil.put("loacl_bind_email", "");
        // The events are posted last, after caches and the saved user are cleared, so handlers
        // that query this manager see the logged-out state.
        EventBus.getDefault().post(new StopConnectEvent());
        EventBus.getDefault().post(new LoginStateEvent(false));
        EventBus.getDefault().post(new FperfResultEvent.BoostChanged());
    }

    public String getEmail() {
        return bindUser.email;
    }

    public BindUser getBindUser() {
        return bindUser;
    }

    /**
     * Releases the log uploader and then runs its init step again; the bound user is left
     * untouched.
     */
    public void resetCache() {
        OssLogUploader.getInstance().release();
        OssLogUploader.getInstance().initOssFromSts();
    }

    public void setEmail(String email) {
        bindUser.email = email;
        saveBindUser();
    }

    public void setPhone(String phone, String mcc) {
        bindUser.phone = phone;
        bindUser.cc = mcc;
        saveBindUser();
    }

    /**
     * Fills only the empty fields from bind, so existing data wins, and phone and cc are copied
     * together only when phone is empty. For example, an empty email with a phone already set
     * takes bind's email but keeps the phone. It saves even when nothing changed.
     */
    public void mergeBindUser(BindUser bind) {
        if (bind == null) {
            return;
        }

        if (TextUtils.isEmpty(bindUser.email)) {
            bindUser.email = bind.email;
        }

        if (TextUtils.isEmpty(bindUser.phone)) {
            bindUser.phone = bind.phone;
            bindUser.cc = bind.cc;
        }
        saveBindUser();
    }
}
