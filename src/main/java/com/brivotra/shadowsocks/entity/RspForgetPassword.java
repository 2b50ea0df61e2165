/*
 * Password reset result with token object and mailing flag; setCache does not store it.
 */
package com.brivotra.shadowsocks.entity;

public class RspForgetPassword extends RspBase{

    public ResetToken reset_token;
    public boolean mailing;
}
