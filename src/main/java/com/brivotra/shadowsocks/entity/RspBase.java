/*
 * Base response carrying code, error and status, plus a two-level cache shared by all subclasses.
 * The two levels are a static in-memory map and preference storage, both keyed by the class's
 * simple name. setCache stores according to each subclass's getCacheType. getCache reads memory
 * first, then falls back to parsing the saved JSON and memoizes the result. clear drops the memory
 * entry and blanks the stored value.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.Marker;
import com.tordevio.core.log.LogUtils;
import com.google.gson.Gson;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.HashMap;

/**
 * 全局返回信息
 */
public class RspBase implements Marker {
    /**
     * 用于判断接口是否调用成功
     * 有两种形式，status 为'ok'
     * 或者code: 0
     */

    public static HashMap<String, RspBase> cacheMap;

    public static Integer CACHE_NONE = 0;
    public static Integer CACHE_SD_CARD = 1;
    public static Integer CACHE_MEMERY = 2;
    /**
     * Defaults to Integer.MAX_VALUE rather than 0, so isSuccess does not treat a response without
     * a code as successful.
     */
    public int code = Integer.MAX_VALUE;
    public String error;
    public String status;

    public static Gson gson = null;


    public static <T extends RspBase> void clear(Class clazz) {
        if (cacheMap != null) {
            cacheMap.remove(clazz.getSimpleName());
        }

        PrefsUtils.putValue(BaseApp.getAppContext2(), clazz.getSimpleName(), "");
    }

    /**
     * T is not checked against clazz, so a mismatch surfaces only as a cast failure in the caller.
     * A stored string that is not valid JSON for clazz makes Gson throw.
     */
    public static <T extends RspBase> T getCache(Class clazz) {
        RspBase b = cacheMap != null ? cacheMap.get(clazz.getSimpleName()) : null;
        if (b != null) {
            LogUtils.d("call back getCache from memery:" + clazz.getSimpleName());
        } else {
            String v = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), clazz.getSimpleName(), "");
            LogUtils.d("call back getCache:" + clazz.getSimpleName() + "," + v);
            b = (RspBase) getGson().fromJson(v, clazz);
            // A null parse result is not memoized, so each later call reads preferences again
            // until something is stored.
            if (b != null) {
                if (cacheMap == null) {
                    cacheMap = new HashMap<>();
                }
                cacheMap.put(clazz.getSimpleName(), b);
            }else {
                LogUtils.d("call back getCache: null");
            }
        }
        return (T) b;
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public Integer getCacheType() {
        return CACHE_NONE;
    }

    public boolean isSuccess() {
        return "ok".equals(status) || code == 0;
    }

    /**
     * CACHE_SD_CARD writes JSON to preferences and memory. CACHE_MEMERY keeps the object only in
     * the static map, so it is gone when the process ends. Any other type is only logged.
     */
    public void setCache() {
        Integer t = getCacheType();
        if (CACHE_SD_CARD.equals(t)) {
            LogUtils.d("call back set CACHE_SD_CARD:" + getClass().getSimpleName());
            PrefsUtils.putValue(BaseApp.getAppContext2(), getClass().getSimpleName(), getGson().toJson(this));
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
            }
            cacheMap.put(getClass().getSimpleName(), this);
        } else if (CACHE_MEMERY.equals(t)) {
            LogUtils.d("call back set CACHE_MEMERY:" + getClass().getSimpleName());
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
            }
            cacheMap.put(getClass().getSimpleName(), this);
        }else {
            LogUtils.d("call back no need cache:" + getClass().getSimpleName());
        }
    }

    public boolean shouldAutoLogin() {
        return this.code == 20001;
    }

    public boolean shouldEmailRegister() {
        return this.code == 40007;
    }

    public boolean shouldAutoRegister() {
        return this.code == 40001;
    }
}
