/*
 * Reset request pairing a token with the new password, sent as newpassword.
 */
package com.brivotra.shadowsocks.entity;

public class ReqResetPassword{

    public String token;
    public String newpassword;

    public ReqResetPassword(String token, String password) {
        this.token = token;
        newpassword = password;
    }
}
