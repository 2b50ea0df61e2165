/*
 * Registration request built from a MacInfo. Every constructor copies macInfo.uuid into id,
 * serializes the whole MacInfo to JSON for android_mac_detail and takes uniq from DeviceIdUtils,
 * so macInfo must not be null. The constructors differ only in how device and org are chosen.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.MacInfo;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;

public class ReqRegister {

    public String org;
    public String android_mac_detail;
    public String id;
    public String device;
    public String uniq;

    public ReqRegister(MacInfo macInfo, String sourceId) {
        this.id = macInfo.uuid;
        // Only this constructor puts sourceId into device; the other two set AppApi.platform.
        this.device = sourceId;
        this.org = AppApi.app;
        this.uniq = DeviceIdUtils.getDeviceIdWithPrefix();
        this.android_mac_detail = AppApi.gson.toJson(macInfo);
    }

    public ReqRegister(MacInfo macInfo, String sourceId, String org) {
        this.id = macInfo.uuid;
        this.device = AppApi.platform;
        this.org = org;
        this.uniq = DeviceIdUtils.getDeviceIdWithPrefix();
        this.android_mac_detail = AppApi.gson.toJson(macInfo);
    }

    public ReqRegister(MacInfo macInfo) {
        this.id = macInfo.uuid;
        this.device = AppApi.platform;
        this.org = AppApi.app;
        this.uniq = DeviceIdUtils.getDeviceIdWithPrefix();
        this.android_mac_detail = AppApi.gson.toJson(macInfo);
    }
}
