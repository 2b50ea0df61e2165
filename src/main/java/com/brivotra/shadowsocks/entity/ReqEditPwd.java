/*
 * Request body for editPassword: the current password and the new one entered twice, all set by
 * the constructor.
 */
package com.brivotra.shadowsocks.entity;

public class ReqEditPwd {
    public String password;
    public String newpassword1;
    public String newpassword2;

    public ReqEditPwd(String password, String newpassword1, String newpassword2) {
        this.password = password;
        this.newpassword1 = newpassword1;
        this.newpassword2 = newpassword2;
    }
}
