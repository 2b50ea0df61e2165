/*
 * Lazily created singleton that sends key-value records to named log stores through one
 * CloudLogClient. configure creates that client, and until it is called every record is dropped
 * with a warning. buildCommonParams gives the device, app and user fields that callers copy into
 * their records, and uploadLogWithName stamps each record with a time in seconds before sending.
 */
package com.brivotra.shadowsocks.logupload;

import android.content.Context;

import com.standin.cloudlog.CloudLogClient;
import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends log records to the cloud log service; each log name is its own log store. Nothing is sent
 * before configure().
 */
public class SlsLogUploader {
    private static volatile SlsLogUploader instance;
    private CloudLogClient client;

    public static SlsLogUploader getInstance() {
        if (instance == null) {
            synchronized (SlsLogUploader.class) {
                if (instance == null) {
                    instance = new SlsLogUploader();
                }
            }
        }
        return instance;
    }

    public void configure(Context context, String keyId, String keySecret, String project, String endpoint) {
        // Each call replaces any earlier client, so the latest endpoint, project and keys win.
        client = new CloudLogClient(endpoint, project, keyId, keySecret);
    }

    /**
     * Device, app and user fields every record carries.
     */
    public Map<String, String> buildCommonParams() {
        // A new map is returned each time, so callers may add fields without affecting other
        // records.
        Map<String, String> params = new HashMap<>();
        Context context = BaseApp.getAppContext2();
        params.put("appVersion", DeviceUtils.getVersionName(context));
        params.put("device", AppApi.platform);
        params.put("model", DeviceUtils.getModel());
        params.put("oSBrand", DeviceUtils.getBrand());
        params.put("osVersion", DeviceUtils.getOsVersion());
        params.put("channel", BaseApp.channelName);
        params.put("mac", MacInfo.getInstance().uuid);
        params.put("uuid", DeviceIdUtils.getDeviceId(context));
        params.put("userId", RspMisInfo.getUserId());
        // isVIP is "1" for members and "0" otherwise.
        params.put("isVIP", MembershipChecker.isMember() ? "1" : "0");
        return params;
    }

    public void uploadLogWithName(Map<String, String> params, String logName) {
        if (client == null) {
            LogUtils.w("log service not configured, drop " + logName);
            return;
        }
        // The map is copied so adding logTime never changes the caller's map.
        Map<String, String> record = new HashMap<>(params);
        // Seconds since the epoch, by integer division: 1234567 ms becomes "1234".
        record.put("logTime", String.valueOf(System.currentTimeMillis() / 1000));
        client.send(logName, record);
    }

    public void uploadConnectLog(Map<String, String> params) {
        // Connect records go to the "android_connect_log" store.
        uploadLogWithName(params, "android_connect_log");
    }
}
