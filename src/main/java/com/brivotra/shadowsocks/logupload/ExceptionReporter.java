/*
 * Builds and uploads a single exception log named android_exception_log. Each report resets a
 * static map with user and device fields, restarts the action path at "start", adds the message
 * and optional type, then sends, so nothing from an earlier report survives.
 */
package com.brivotra.shadowsocks.logupload;

import android.text.TextUtils;

import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.util.DeviceUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspIp;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter {
  private static ExceptionReporter instance;
  /**
   * Static and shared by every caller; only reset clears it.
   */
  private static Map<String, String> params = new HashMap<>();
  /**
   * Created by reset, so appendAction needs a prior reset or report.
   */
  private static StringBuffer actionPath;

  public static ExceptionReporter getInstance() {
    if (instance == null) {
      synchronized (ExceptionReporter.class) {
        if (instance == null) {
          instance = new ExceptionReporter();
        }
      }
    }
    return instance;
  }

  /**
   * Writes user fields first, then app, device, network, region, screen and identifier fields.
   */
  private void putDeviceInfo() {
    putUserInfo();
    params.put("appVersion", DeviceUtils.getVersionName(BaseApp.getAppContext2()));
    params.put("device", AppApi.platform);
    params.put("model", DeviceUtils.getModel());
    params.put("hardWare", DeviceUtils.getHardware());
    params.put("oSBrand", DeviceUtils.getBrand());
    params.put("osVersion", DeviceUtils.getOsVersion());
    params.put("network", DeviceUtils.getNetworkType(BaseApp.getAppContext2()));
    params.put("mac", MacInfo.getInstance().uuid);
    params.put("channel", BaseApp.channelName);
    params.put("region", RspIp.getIpRegion());
    String screen = ScreenUtils.getScreenWidth(BaseApp.getAppContext2()) + "x"
            + ScreenUtils.getScreenHeight(BaseApp.getAppContext2());
    params.put("screen", screen);
    params.put("uuid", DeviceIdUtils.getDeviceId(BaseApp.getAppContext2()));
    params.put("bundleId", DeviceUtils.getPackageName2());
  }

  private void putParam(String key, String value) {
    params.put(key, value);
  }

  /**
   * Extends the path begun by reset, e.g. appendAction("x") turns "start" into "start->x".
   */
  public void appendAction(String action) {
    actionPath.append("->");
    actionPath.append(action);
  }

  public void setException(String exception) {
    params.put("exception", exception);
  }

  public void setType(String type) {
    params.put("type", type);
  }

  public void reset() {
    params.clear();
    putDeviceInfo();
    actionPath = new StringBuffer();
    actionPath.append("start");
  }

  public void putUserInfo() {
    if (MembershipChecker.isMember()) {
      params.put("isVIP", "1");
    } else {
      params.put("isVIP", "0");
    }
    params.put("nickName", RspMisInfo.getNickName());
    params.put("userId", RspMisInfo.getUserId());
  }

  /**
   * Skips an empty map; otherwise adds the non-empty action path, rewrites user fields with
   * current values and uploads. The map is not cleared afterwards.
   */
  public void send() {
    if (params.isEmpty()) {
      return;
    }

    if (actionPath != null && !TextUtils.isEmpty(actionPath.toString())) {
      params.put("actionPath", actionPath.toString());
    }
    putUserInfo();
    SlsLogUploader.getInstance().uploadLogWithName(params, "android_exception_log");
  }

  /**
   * Order matters: reset clears the map, so the message must be set after it.
   */
  public void reportException(String message) {
    reset();
    setException(message);
    send();
  }

  /**
   * Same as reportException, with the type stored alongside the message.
   */
  public void reportExceptionType(String message, String type) {
    reset();
    setException(message);
    setType(type);
    send();
  }
}
