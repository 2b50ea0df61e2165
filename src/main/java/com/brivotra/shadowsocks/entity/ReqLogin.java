/*
 * Request body for login, built either through the static factories for email or phone with a
 * password, or through the constructors for a ticket, a device login, or an SMS code.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.MacInfo;

/**
 * Body of the login request. Which fields are set tells the server the kind of login: a ticket
 * (QR login), cc + phone + sms_code, cc + phone + password, or email/username + password.
 */
public class ReqLogin {
    public String username;
    public String email;
    public String password;
    public String cc;
    public String phone;
    public String sms_code;
    public String ticket;
    public String mac;

    /**
     * Logins keep a session cookie, not a bearer token.
     */
    public static boolean isJwt() {
        return false;
    }

    public static ReqLogin createByEmail(String email, String password) {
        // The one-argument constructor only sets ticket, so passing null leaves every field unset
        // before email and password are filled in.
        ReqLogin reqLogin = new ReqLogin(null);
        reqLogin.email = email;
        reqLogin.password = password;
        return reqLogin;
    }

    public static ReqLogin createByPhone(String cc, String phone, String password) {
        ReqLogin reqLogin = new ReqLogin(null);
        reqLogin.cc = cc;
        reqLogin.phone = phone;
        reqLogin.password = password;
        return reqLogin;
    }

    public ReqLogin(String ticket) {
        this.ticket = ticket;
    }

    /**
     * The device's uuid is read straight from macInfo, so macInfo must not be null.
     */
    public ReqLogin(MacInfo macInfo, String username, String password) {
        this.mac = macInfo.uuid;
        this.username = username;
        this.password = password;
    }

    /**
     * This has the same shape as createByPhone, but it fills sms_code instead of password.
     */
    public ReqLogin(String cc, String phone, String sms_code) {
        this.cc = cc;
        this.phone = phone;
        this.sms_code = sms_code;
    }
}
