/*
 * Email and password registration request that also sends device identity: mac holds the MacInfo
 * uuid, android_mac_detail holds the full MacInfo as JSON, and device and org come from
 * AppApi.platform and AppApi.app.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.MacInfo;
import com.brivotra.shadowsocks.api.AppApi;

public class ReqSHRegister {

    public String mac;
    public String device;
    public String org;
    public String android_mac_detail;
    public String email;
    public String password;

    public ReqSHRegister(MacInfo macInfo, String email, String password) {
        this.mac = macInfo.uuid;
        this.device = AppApi.platform;
        this.org = AppApi.app;
        this.android_mac_detail = AppApi.gson.toJson(macInfo);
        this.email = email;
        this.password = password;
    }
}
