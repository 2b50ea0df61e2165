/*
 * Lazily builds one process-wide device identity, taking its uuid from DeviceIdUtils on the app
 * context and leaving the MAC address empty.
 */
package com.tordevio.core.entity;

import android.content.Context;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.util.DeviceIdUtils;

/** This device's identity as the API sends it: a stable uuid and the MAC address, if known. */
public class MacInfo implements Marker {
    private static volatile MacInfo instance;

    public String uuid;
    public String macAddress;

    /**
     * Uses double-checked locking on the volatile field. The built object is cached only when its
     * uuid is non-empty, so while the context is missing or no id is found, each call returns a
     * new uncached object and tries again.
     */
    public static MacInfo getInstance() {
        if (instance == null) {
            synchronized (MacInfo.class) {
                if (instance == null) {
                    MacInfo info = new MacInfo();
                    Context context = FobApp.getAppContext();
                    info.uuid = context != null ? DeviceIdUtils.getDeviceId(context) : "";
                    info.macAddress = "";
                    if (!TextUtils.isEmpty(info.uuid)) {
                        instance = info;
                    }
                    return info;
                }
            }
        }
        return instance;
    }
}
