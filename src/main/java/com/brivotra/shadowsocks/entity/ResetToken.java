/*
 * Serializable holder of a token and its exptime value, carried in RspForgetPassword.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

public class ResetToken implements Serializable {
    public String token;
    public long exptime;
}
