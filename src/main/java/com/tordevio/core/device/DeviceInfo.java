package com.tordevio.core.device;

import android.content.Context;

import c.c.a.a.c_2;

import com.tordevio.core.log.LogUtils;

public class DeviceInfo {
    private static volatile DeviceInfo instance;
    private c_2.c_3 info;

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
            return info.c_4;
        }
        return "";
    }

    public String getDeviceId() {
        if (info != null) {
            return info.a();
        }
        return "";
    }

    public void init(Context context) {
        // Both calls must run before the getters return data; until the callback fires they return
        // empty strings.
        c_2.j(context);
        c_2.k(context)
                .a(new c_2.b_2() {
                    @Override
                    public void a(c_2.c_3 result, Exception e) {
                        if (e != null) {
                            LogUtils.w("request DeviceName = " + e);
                        }
                        // Stored even if an error is reported, so result may be null and the
                        // getters then return empty strings.
                        DeviceInfo.this.info = result;
                    }
                });
    }

}
