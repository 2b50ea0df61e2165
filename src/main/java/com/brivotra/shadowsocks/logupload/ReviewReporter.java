/*
 * Uploads device and user fields for a review prompt as the log named android_gp_reviews_log.
 * start resets a static map and begins the action path at "start"; reportReview or reportCancel
 * then appends a step and sends. send does not clear the map, so a report sent after another keeps
 * the earlier fields and the longer path.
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

public class ReviewReporter {
  private static ReviewReporter instance;
  private static Map<String, String> params = new HashMap<>();
  /**
   * Null until start or reset, which appendAction and both report methods rely on.
   */
  private static StringBuffer actionPath;

  public static ReviewReporter getInstance() {
    if (instance == null) {
      synchronized (ReviewReporter.class) {
        if (instance == null) {
          instance = new ReviewReporter();
        }
      }
    }
    return instance;
  }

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


  public void appendAction(String action) {
    actionPath.append("->");
    actionPath.append(action);
  }

  /**
   * result true stores cancel "0" and false stores "1"; the path gains ->cancel before the send,
   * e.g. start->cancel.
   */
  public void reportCancel(boolean result) {
    appendAction("cancel");
    if (result) {
      params.put("cancel", "0");
    } else {
      params.put("cancel", "1");
    }
    send();
  }

  /**
   * Appends ->review and uploads immediately.
   */
  public void reportReview() {
    appendAction("review");
    send();
  }

  public void start() {
    reset();
  }

  /**
   * Clears the map before writing user and device fields, and restarts the path.
   */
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
   * Skips an empty map; the current path replaces any actionPath sent earlier, and user fields are
   * rewritten with current values before upload.
   */
  public void send() {
    if (params.isEmpty()) {
      return;
    }

    if (actionPath != null && !TextUtils.isEmpty(actionPath.toString())) {
      params.put("actionPath", actionPath.toString());
    }

    putUserInfo();

    SlsLogUploader.getInstance().uploadLogWithName(params, "android_gp_reviews_log");
  }
}
