/*
 * Process-wide singleton that keeps one VpnLiveInfo record per check session and persists it as
 * JSON in shared preferences under one key. initLiveCheck opens the record, checkResult and
 * killSwitchExit update and save it, and disConnect saves it a last time and drops it.
 * getLiveInfoToUpload reads the stored copy back and clears the key. Updates made while no record
 * is open only log a warning.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.TimeUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

public class LiveCollect {
    private static final String VPN_LIVE_KEY = "vpn_live_key";

    private VpnLiveInfo mLiveInfo;
    private long mStartTime;

    private static volatile LiveCollect singleton;

    private LiveCollect() {
    }

    public static LiveCollect get() {
        if (singleton == null) {
            synchronized (LiveCollect.class) {
                if (singleton == null) {
                    singleton = new LiveCollect();
                }
            }
        }
        return singleton;
    }

    private void saveLiveInfo() {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }
        // Both stamps are divided by 1000; e.g. 90,500 units after initLiveCheck, duration becomes
        // 90.
        mLiveInfo.logTime = TimeUtils.now() / 1000L;
        mLiveInfo.duration = (TimeUtils.now() - mStartTime) / 1000L;
        LogUtils.i("collect Result => " + mLiveInfo);
        SharedPrefsUtil.put(VPN_LIVE_KEY, JsonUtils.toJsonString(mLiveInfo));
    }

    public void checkResult(LiveResult result) {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }
        // Every finished proxied batch counts once; lastTimeSuccess keeps only the newest outcome.
        mLiveInfo.checkTimes++;
        if (result.mIsSuccess) mLiveInfo.successTimes++;
        mLiveInfo.lastTimeSuccess = result.mIsSuccess;
        saveLiveInfo();
    }

    public void disConnect() {
        saveLiveInfo();
        mLiveInfo = null;
    }

    public VpnLiveInfo getLiveInfoToUpload() {
        String liveStr = SharedPrefsUtil.getValue(VPN_LIVE_KEY, "");
        VpnLiveInfo liveInfo = JsonUtils.fromJson(liveStr, VpnLiveInfo.class);
        // The key is cleared only when parsing produced an object, so each stored record is handed
        // out once.
        if (liveInfo != null) {
            SharedPrefsUtil.put(VPN_LIVE_KEY, "");
        }
        return liveInfo;
    }

    public void initLiveCheck(SsConfig ssConfig) {
        mLiveInfo = new VpnLiveInfo();
        mLiveInfo.serverIp = ssConfig.host;
        mLiveInfo.connectMode = ssConfig.isUseGo ? "ssw" : "ss-all";
        mStartTime = TimeUtils.now();
    }

    public void killSwitchExit() {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }
        mLiveInfo.killSwitchExit = true;
        saveLiveInfo();
    }
}
