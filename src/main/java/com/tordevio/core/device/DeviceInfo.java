/*
 * Lazily created singleton that asks the DeviceName library for the device's details in init and
 * caches what its callback returns. Until the callback arrives, or if it delivers null, both
 * getters return empty strings.
 */
package com.tordevio.core.device;

import android.content.Context;

import com.jaredrummler.android.device.DeviceName;

import com.tordevio.core.log.LogUtils;

public class DeviceInfo {
    private static volatile DeviceInfo instance;
    private DeviceName.DeviceInfo info;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public String getDeviceName() {
        if (info != null) {
            return info.codename;
        }
        return "";
    }

    public String getDeviceId() {
        if (info != null) {
            return info.getName();
        }
        return "";
    }

    public void init(Context context) {
        DeviceName.init(context);
        DeviceName.with(context)
                .request(new DeviceName.Callback() {
                    @Override
                    public void onFinished(DeviceName.DeviceInfo result, Exception e) {
                        if (e != null) {
                            LogUtils.w("request DeviceName = " + e);
                        }
                        // Stored even when an error is reported, so info may stay null and the
                        // getters keep returning empty strings.
                        DeviceInfo.this.info = result;
                    }
                });
    }

}
