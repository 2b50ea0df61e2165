/*
 * Request body for password recovery; the type field decides which of the other fields the server
 * reads.
 */
package com.brivotra.shadowsocks.entity;

/**
 * type "email" finds the account by email, "phone" by cc + phone with an SMS code.
 */
public class ReqForgetPassword {
    public String type;
    public String email;
    public String cc;
    public String phone;
    public String sms_code;

    public ReqForgetPassword(String type, String email, String cc, String phone, String sms_code) {
        this.type = type;
        this.email = email;
        this.cc = cc;
        this.phone = phone;
        this.sms_code = sms_code;
    }
}
