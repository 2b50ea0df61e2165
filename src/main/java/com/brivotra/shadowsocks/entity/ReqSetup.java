package com.brivotra.shadowsocks.entity;

import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.connection.AccountManager;

public class ReqSetup {
    public String action = "register";
    public String phone;
    public String org;
    public String password;
    public String cc;
    public String sms_code;
    /**
     * Never set by the constructor, so it stays null unless assigned afterwards.
     */
    public String email;
    /**
     * @param cc calling code of country
     * @param phone phone number
     * @param password login password
     * @param sms_code sms code received
     */
    public ReqSetup(String cc, String phone, String password, String sms_code) {
        // Switches action to "setup" only when logged in and the cached RspMisInfo marks a device
        // login; otherwise it stays "register".
        if(AccountManager.isLoggedIn()) {
            RspMisInfo info = RspMisInfo.getCache(RspMisInfo.class);
            if(info!= null && info.is_device_login) {
                action = "setup";
            }
        }
        this.password = password;
        this.phone = phone;
        org = AppApi.app;
        this.cc = cc;
        this.sms_code = sms_code;
    }
}
