/*
 * Carries a success flag and an RspLogin; the one-argument constructor leaves login null.
 */
package com.brivotra.shadowsocks.event;

import com.brivotra.shadowsocks.entity.RspLogin;

public class LoginResult {
    public boolean success;
    public RspLogin login;
    public LoginResult(boolean success, RspLogin login) {
        this.success = success;
        this.login = login;
    }
    public LoginResult(boolean success) {
        this.success = success;
    }
}
