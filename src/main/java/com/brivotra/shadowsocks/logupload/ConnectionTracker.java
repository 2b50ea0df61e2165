/*
 * Collects one connection attempt's diagnostics into a static string map and uploads them through
 * SlsLogUploader. start clears the map, resets the timers, turns recording on and fills device and
 * user fields; each mark method then stores the milliseconds since the previous step under the
 * step name and appends that name to an arrow-joined action path. finish adds duration, action
 * path, user info, link status and retry count, uploads, and turns recording off, so later marks
 * are ignored until the next start. All state is static, so every caller shares one attempt.
 */
package com.brivotra.shadowsocks.logupload;

import android.text.TextUtils;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.util.DeviceUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspIp;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.utils.ScreenUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectionTracker {

  private static ConnectionTracker instance;
  /**
   * Public and static, so every caller shares one attempt's fields; start clears it, while
   * setStrategy, setLineId, recordLineInfo, setConnectMode and putUserInfo write to it even when
   * recording is off.
   */
  public static Map<String, String> params = new HashMap<>();
  /**
   * Created by start just before enabled turns true, so recordStep, reached only while enabled,
   * finds it non-null.
   */
  private static StringBuffer actionPath;
  private static long startTime = 0L;
  /**
   * Time of the previous step; each mark stores the gap from here, e.g. lastTime 1000 and a mark
   * at 1350 store "350", then move lastTime to 1350.
   */
  private static long lastTime = 0L;
  /**
   * Gate for most mark and set methods: true from start until finish uploads.
   */
  private static boolean enabled = false;

  /**
   * Shared retry counter; start zeroes it and finish writes it out as retryCount.
   */
  private static int retryCount = 0;

  public static int getRetryCount() {
    return retryCount;
  }

  public static ConnectionTracker getInstance() {
    if (instance == null) {
      synchronized (ConnectionTracker.class) {
        if (instance == null) {
          instance = new ConnectionTracker();
        }
      }
    }
    return instance;
  }

  /**
   * Writes user fields first, then app, device, network, locale, region, screen and identifier
   * fields; deviceName and deviceCode are added only when non-empty, and udp records the UDP relay
   * setting as "1" or "0".
   */
  private void putDeviceInfo() {
    putUserInfo();

    params.put("appVersion", DeviceUtils.getVersionName(BaseApp.getAppContext2()));
    params.put("versionCode",
            String.valueOf(DeviceUtils.getVersionCode(BaseApp.getAppContext2())));
    params.put("device", AppApi.platform);
    params.put("model", DeviceUtils.getModel());

    if (!TextUtils.isEmpty(AppConfigManager.getInstance().getDeviceSummary())) {
      params.put("deviceName", AppConfigManager.getInstance().getDeviceSummary());
    }
    if (!TextUtils.isEmpty(AppConfigManager.getInstance().getDeviceName())) {
      params.put("deviceCode", AppConfigManager.getInstance().getDeviceName());
    }
    params.put("hardWare", DeviceUtils.getHardware());
    params.put("oSBrand", DeviceUtils.getBrand());
    params.put("osVersion", DeviceUtils.getOsVersion());
    params.put("network", DeviceUtils.getNetworkType(BaseApp.getAppContext2()));
    params.put("mac", MacInfo.getInstance().uuid);
    params.put("channel", BaseApp.channelName);
    params.put("language", DeviceUtils.getLanguage2());
    params.put("region", RspIp.getIpRegion());
    String screen = ScreenUtils.getScreenWidth(BaseApp.getAppContext2()) + "x"
            + ScreenUtils.getScreenHeight(BaseApp.getAppContext2());
    params.put("screen", screen);
    params.put("uuid", DeviceIdUtils.getDeviceId(BaseApp.getAppContext2()));
    params.put("bundleId", DeviceUtils.getPackageName2());

    params.put("udp", AppConfigManager.getInstance().isUdpRelayEnabled() ? "1" : "0");
  }

  public static void setRetryCount(int retryCount) {
    ConnectionTracker.retryCount = retryCount;
  }

  public void setMethod(String method) {
    if (!enabled) {
      return;
    }
    params.put("method", method);
  }

  public void putRetryCount(int retry) {
    if (!enabled) {
      return;
    }
    params.put("retryCount", String.valueOf(retry));
  }

  public void setRoutePath(String direct) {
    if (!enabled) {
      return;
    }
    params.put("route_path", direct);
  }

  /**
   * Has no enabled check. needRecommend with autoConnect gives "recommend", needRecommend alone
   * gives "auto", and no recommendation gives "current".
   */
  public void setStrategy(boolean needRecommend, boolean autoConnect) {
    if (needRecommend) {
      if (autoConnect) {
        params.put("strategy", "recommend");
      } else {
        params.put("strategy", "auto");
      }
    } else {
      params.put("strategy", "current");
    }
  }

  public void setSupportApp(boolean isSupported) {
    if (!enabled) {
      return;
    }
    params.put("supportApp", String.valueOf(isSupported ? 1 : 0));
  }

  public void setTcpDnsFail(boolean isFail) {
    if (!enabled) {
      return;
    }
    params.put("tcpDnsFail", String.valueOf(isFail ? 1 : 0));
  }

  /**
   * Reads the clock before the enabled check; the stored value is still the gap since the previous
   * step.
   */
  public void markSetupProfile() {
    long time = TimeUtils.nowMillis();
    if (!enabled) {
      return;
    }
    long connectTime = time - lastTime;
    recordStep("setupProfile", String.valueOf(connectTime));
  }

  /**
   * Clears the map before writing device info, so no field from an earlier attempt survives; the
   * path restarts at "start" and retryCount at 0. duration is not reset here.
   */
  public void start() {
    params.clear();
    actionPath = new StringBuffer();
    startTime = TimeUtils.nowMillis();
    lastTime = TimeUtils.nowMillis();
    enabled = true;
    retryCount = 0;
    actionPath.append("start");
    putDeviceInfo();
  }

  public void putUserInfo() {
    if (MembershipChecker.isMember()) {
      params.put("isVIP", "1");
    } else {
      params.put("isVIP", "0");
    }

    // When no RspMisInfo is cached, only userId "0" is written; nickName, transocksId and contact
    // stay unset.
    RspMisInfo misInfo = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
    if (misInfo != null) {
      params.put("nickName", misInfo.nick);
      params.put("userId", String.valueOf(misInfo.user_id));
      params.put("transocksId", String.valueOf(misInfo.transocks_id));
      // 邮箱密码登录的用户，上报邮箱信息
      if (RspMisInfo.isPswLogin()) {
        // Falls back to the phone number when email is empty.
        params.put("contact", TextUtils.isEmpty(misInfo.email) ? misInfo.phone : misInfo.email);
      }
    } else {
      params.put("userId", "0");
    }
  }

  public void markChangeLine() {
    if (!enabled) {
      return;
    }
    recordStep("changeLine", String.valueOf(1));
  }

  public void markChangeMode() {
    if (!enabled) {
      return;
    }
    recordStep("changeMode", String.valueOf(1));
  }

  public void markConnectCancel() {
    if (!enabled) {
      return;
    }
    long time = TimeUtils.nowMillis();
    long connectTime = time - lastTime;
    recordStep("connect-cancel", String.valueOf(connectTime));
    // Written after the step, so the upload carries both the connect-cancel time and this error
    // text.
    params.put("error", "connect cancel");
  }

  public void markConnectError() {
    if (!enabled) {
      return;
    }
    long time = TimeUtils.nowMillis();
    long connectTime = time - lastTime;
    recordStep("connect-error", String.valueOf(connectTime));
  }

  /**
   * Total time from start to the last connect-on; start does not reset it, so an attempt with no
   * connect-on reports the previous value, or 0.
   */
  long duration;

  public void markConnectOn() {
    if (!enabled) {
      return;
    }

    long time = TimeUtils.nowMillis();
    long connectTime = time - lastTime;
    duration = TimeUtils.nowMillis() - startTime;
    recordStep("connect-on", String.valueOf(connectTime));

  }

  public void markConnectStart() {
    if (!enabled) {
      return;
    }
    String connectTime = elapsedSinceLast();
    recordStep("connect-start", connectTime);
  }

  public void markConnectSuccess() {
    if (!enabled) {
      return;
    }
    long time = TimeUtils.nowMillis();
    long connectTime = time - lastTime;
    // Re-reads the UDP relay setting, replacing the value written by start with the one in effect
    // at success.
    params.put("udp", AppConfigManager.getInstance().isUdpRelayEnabled() ? "1" : "0");
    recordStep("connect-success", String.valueOf(connectTime));
  }

  /**
   * Skips when recording is off or the map is empty. linkStatus is "1" only when a connect-on step
   * was stored. Clearing enabled after upload makes a second finish a no-op until the next start.
   */
  public void finish() {
    if (!enabled) {
      return;
    }

    if (params.isEmpty()) {
      return;
    }

    params.put("duration", String.valueOf(duration));

    if (actionPath != null && !TextUtils.isEmpty(actionPath.toString())) {
      params.put("actionPath", actionPath.toString());
    }
    putUserInfo();

    if (params.containsKey("connect-on")) {
      params.put("linkStatus", "1");
    } else {
      params.put("linkStatus", "0");
    }

    // Called while enabled is still true, otherwise putRetryCount would skip writing the count.
    putRetryCount(retryCount);
    SlsLogUploader.getInstance().uploadConnectLog(params);
    enabled = false;
  }

  /**
   * Records a connect-error step before setting the message; both are skipped when recording is
   * off, and a later markError overwrites the error text.
   */
  public void markError(String error) {
    markConnectError();
    if (!enabled) {
      return;
    }
    params.put("error", error);
  }

  public long getDuration() {
    return duration;
  }

  public void markGetLines() {
    if (!enabled) {
      return;
    }
    long connectTime = TimeUtils.nowMillis() - lastTime;
    recordStep("getLines", String.valueOf(connectTime));
  }

  public void markGetMiscInfo() {
    if (!enabled) {
      return;
    }
    long connectTime =  TimeUtils.nowMillis() - lastTime;
    recordStep("getMiscInfo", String.valueOf(connectTime));
  }

  public void markGetSession() {
    if (!enabled) {
      return;
    }
    String connectTime = elapsedSinceLast();
    recordStep("getSession", connectTime);
  }

  /**
   * Reads the shared map, so it stays true after finish until the next start clears the connect-on
   * entry.
   */
  public boolean isConnected() {
    return params.containsKey("connect-on");
  }

  public void markLogin() {
    if (!enabled) {
      return;
    }
    long connectTime = TimeUtils.nowMillis() - lastTime;
    recordStep("login", String.valueOf(connectTime));
  }

  public void setPingAfterConnect(String ping) {
    if (!enabled) {
      return;
    }
    params.put("pingAfterConnect", ping);
  }

  public void markRegister() {
    if (!enabled) {
      return;
    }
    long connectTime = TimeUtils.nowMillis() - lastTime;
    recordStep("register", String.valueOf(connectTime));
  }

  private void putHeadFive() {
    params.put("headFive", LineManager.getInstance().getTopLines().toString());
  }

  /**
   * Appends "->step" to the path, stores the time under the step name and moves lastTime. A
   * repeated step appears twice in the path, e.g. start->changeLine->changeLine, but keeps only
   * its latest value in the map.
   */
  private void recordStep(String step, String time) {
    actionPath.append("->");
    actionPath.append(step);
    params.put(step, time);
    updateLastTime();
  }

  private void updateLastTime() {
    lastTime = TimeUtils.nowMillis();
  }

  /**
   * Returns the gap in milliseconds as text without moving lastTime.
   */
  private String elapsedSinceLast() {
    long now = TimeUtils.nowMillis();
    return String.valueOf(now - lastTime);
  }

  /**
   * Stores the gap since the last step minus a fixed 500 ms, without moving lastTime or extending
   * the path; empty messages are left out.
   */
  public void recordVpnCheck(boolean vpnSuccess, String vpnMsg, String arpMsg) {
    if (!enabled) {
      return;
    }
    long vpnCheckTime = TimeUtils.nowMillis() - lastTime - 500L;
    params.put("checkVpnTime", String.valueOf(vpnCheckTime));
    params.put("checkVpn", String.valueOf(vpnSuccess ? 1 : 0));
    if (!TextUtils.isEmpty(vpnMsg)) {
      params.put("checkVpnMsg", vpnMsg);
    }
    if (!TextUtils.isEmpty(arpMsg)) {
      params.put("checkUrlDns", arpMsg);
    }
  }

  public void setLineId(int lineId) {
    params.put("lineId", String.valueOf(lineId));
    putHeadFive();
  }

  /**
   * Null info writes nothing; otherwise stores loss, average RTT, server address and name, the
   * availability code for that address, and headFive, without checking enabled.
   */
  public void recordLineInfo(LineInfo info) {
    if (info == null) {
      return;
    }
    params.put("packetLoss", String.valueOf(info.getLost()));
    params.put("ping", String.valueOf(info.getAvgRttMs()));
    params.put("server_ip", info.ipaddr);
    params.put("server_name", info.name);
    params.put("available",
            String.valueOf(AvailableManager.getInstance().getResultCode(info.ipaddr)));
    putHeadFive();
  }

  public void setConnectMode(String autoMode) {
    params.put("connectMode", autoMode);
  }
}
