/*
 * Keeps an ordered list of installed user apps together with the user's saved package order.
 * reload reads the saved order from SharedPrefsUtil as JSON, takes the proxy app settings from
 * LineManager, lists user apps and rebuilds appList from those sources. saveQuickStartPackages
 * writes a new order back under the same key. getInstance creates one shared instance lazily,
 * using double-checked locking on the volatile field. The shown methods clear and refill appList
 * and quickStartPackages rather than replacing them, so a caller holding a reference sees each
 * rebuild.
 */
package com.belmemex.mobile.helper;

import android.text.TextUtils;

import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.PriceFormatter;
import com.tordevio.core.util.SharedPrefsUtil;
import com.belmemex.mobile.data.QuickStartChangedEvent;
import com.google.gson.reflect.TypeToken;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class QuickStartAppManager {

    /**
     * SharedPrefs key for the JSON array of saved package names.
     */
    public static final String quick_start_app = "quick_start_app";
    private static volatile QuickStartAppManager instance = null;
    public LinkedList<AppInfo> appList = new LinkedList<>();
    /**
     * Replaced with LineManager's value on every reload.
     */
    private ProxyAppInfo proxyInfo = new ProxyAppInfo();

    /**
     * Moved to the front by reload, when installed, only if no saved order exists.
     */
    private String[] defaultFastApps = new String[]{
            "com.tencent.qqmusic",
            "com.tencent.qqlive",
            "com.netease.cloudmusic",
            "tv.danmaku.bili",
            "com.qiyi.video"
    };

    /**
     * Saved order of package names; reload and saveQuickStartPackages clear and refill it.
     */
    public LinkedList<String> quickStartPackages = new LinkedList<>();

    public static QuickStartAppManager getInstance() {
        if (instance == null) {
            synchronized (QuickStartAppManager.class) {
                if (instance == null) {
                    instance = new QuickStartAppManager();
                }
            }
        }
        return instance;
    }

    public LinkedList<AppInfo> getAppList() {
        return appList;
    }

    /**
     * Rebuilds appList in place from the saved order, the proxy app settings and the user app
     * list. Matching is by exact package name. Saved packages absent from userApps are skipped,
     * and a package saved twice is added twice.
     */
    public void reload() {
        String json = (String) SharedPrefsUtil.getValue(quick_start_app, "");
        Type type = new TypeToken<LinkedList<String>>() {
        }.getType();
        quickStartPackages.clear();
        // Only a non-empty stored string is parsed; otherwise the saved order stays empty after
        // the clear above.
        if (!PriceFormatter.isEmpty(json)) {
            quickStartPackages.addAll((Collection<? extends String>) JsonUtils.fromJsonType(json, type));
        }

        proxyInfo = LineManager.getInstance().getProxyAppInfo();
        // userApps is the pool that every later step draws from; nothing outside it enters appList
        // during reload.
        List<AppInfo> userApps = DeviceUtils.getUserAppsExcept(BaseApp.getAppContext2().getPackageName(), BaseApp.getAppContext2().getPackageManager(), proxyInfo.mDirectApps);

        Set<String> directSet = new HashSet<>();
        // Blank names are skipped. Apps whose package is in this set go to directApps and the rest
        // to currentApps.
        if (proxyInfo.getApps().size() > 0) {
            for (String pkg : proxyInfo.getApps()) {
                if (!TextUtils.isEmpty(pkg)) {
                    directSet.add(pkg);
                }
            }
        }

        LinkedList<AppInfo> directApps = new LinkedList<>();
        LinkedList<AppInfo> currentApps = new LinkedList<>();

        for (AppInfo app : userApps) {
            if (directSet.contains(app.getPackageName())) {
                directApps.add(app);
            } else {
                currentApps.add(app);
            }
        }

        appList.clear();

        // With no saved order, the list is all directApps followed by all currentApps, each in
        // userApps order.
        if (CollectionUtils.isEmpty(quickStartPackages)) {
            appList.addAll(directApps);
            appList.addAll(currentApps);
        } else {
            // Example: saved order [c, a], user apps [a, b, c, d], with b in proxyInfo.getApps().
            // The saved entries give [c, a]. b is direct and not yet present, so it goes to the
            // front, giving [b, c, a]. d is then appended, giving [b, c, a, d].
            for (int i = 0; i < quickStartPackages.size(); i++) {
                boolean isMatch = false;
                int index = 0;
                for (int j = 0; j < userApps.size(); j++) {
                    if (quickStartPackages.get(i).equals(userApps.get(j).getPackageName())) {
                        isMatch = true;
                        index = j;
                        break;
                    }
                }
                if (isMatch) {
                    appList.addLast(userApps.get(index));
                }
            }

            // addFirst puts unmatched direct apps ahead of the saved ones in reverse order: direct
            // apps x then y end up as [y, x, ...].
            for (int i = 0; i < directApps.size(); i++) {
                boolean isMatch = false;
                for (int j = 0; j < appList.size(); j++) {
                    if (directApps.get(i).getPackageName().equals(appList.get(j).getPackageName())) {
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    appList.addFirst(directApps.get(i));
                }
            }

            // Apps not placed yet go to the end in userApps order.
            for (int i = 0; i < currentApps.size(); i++) {
                boolean isMatch = false;
                for (int j = 0; j < appList.size(); j++) {
                    if (currentApps.get(i).getPackageName().equals(appList.get(j).getPackageName())) {
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    appList.addLast(currentApps.get(i));
                }
            }
        }

        // Each installed default is moved to the front in array order, so the last one found ends
        // up first. If the defaults at array positions 0 and 2 are both installed, the list starts
        // with position 2's app, then position 0's.
        if (CollectionUtils.isEmpty(quickStartPackages)) {
            for (int i = 0; i < defaultFastApps.length; i++) {
                boolean isMatch = false;
                int index = 0;
                for (int j = 0; j < appList.size(); j++) {
                    if (appList.get(j).getPackageName().equals(defaultFastApps[i])) {
                        isMatch = true;
                        index = j;
                        break;
                    }
                }
                if (isMatch) {
                    AppInfo app = appList.get(index);
                    appList.remove(app);
                    appList.addFirst(app);
                }
            }
        }

        if (LineManager.getInstance().isConnected()) {
            // Posts a QuickStartChangedEvent on the EventBus only while connected.
            EventBus.getDefault().post(new QuickStartChangedEvent());
        }

    }

    /**
     * A list that CollectionUtils.isEmpty reports as empty is ignored, so this method cannot clear
     * the saved order. Otherwise the elements are copied into quickStartPackages and stored as
     * JSON under quick_start_app. appList stays as it is until reload runs.
     */
    public void saveQuickStartPackages(LinkedList<String> quickStartPackages) {
        if (CollectionUtils.isEmpty(quickStartPackages)) {
            return;
        }
        this.quickStartPackages.clear();
        this.quickStartPackages.addAll(quickStartPackages);
        SharedPrefsUtil.put(quick_start_app, JsonUtils.toJsonString(this.quickStartPackages));
    }

    /**
     * Copies the given apps into the existing appList object and persists nothing. A list
     * CollectionUtils.isEmpty reports as empty leaves appList unchanged.
     */
    public void setAppList(LinkedList<AppInfo> appList) {
        if (CollectionUtils.isEmpty(appList)) {
            return;
        }
        this.appList.clear();
        this.appList.addAll(appList);
    }
}
