/*
 * Integer result codes gathered as named constants so callers can compare against names instead of
 * literals; zero is success, positive codes fall in the 20000, 31000 and 40000 ranges, and a
 * separate group sits between -1089 and -1086.
 */
package com.brivotra.shadowsocks.entity;

public class ErrorCode {
    public static final int SUCCESS = 0;

    /**
     * These two codes carry no description and form their own 20000 group.
     */
    public static final int ERROR_HAS_EXP = 20000;
    public static final int ERROR_UNAUTHORIZED = 20001;
    /**
     * 错误码：40001
     * 错误描述：密码错误
     */
    public static final int ERROR_BADPASSWORD = 40001;
    /**
     * 错误码：40002
     * 错误描述：用户在黑名单中
     */
    public static final int ERROR_BADLIST = 40002;
    /**
     * 错误码：40003
     * 错误描述：设备数量超过限制
     */
    public static final int ERROR_VOER_DEVICE = 40003;

    /**
     * 错误码：40007
     * 错误描述：需要邮箱登录
     */
    public static final int ERROR_NEED_EMAIL_LOGIN = 40007;

    /**
     * 31005 server busy
     */
    public static final int SERVER_BUSY = 31005;


    /**
     * 需要登录错误
     */
    public static final int NEED_LOGIN = -1086;
    /**
     * 需要绑定密码
     */
    public static final int NEED_BIND_PWD = -1088;
    /**
     * 需要绑定电话号
     */
    public static final int NEED_BIND_PHONE = -1087;
    /**
     * 强制需要绑定电话号
     */
    public static final int NEED_BIND_PHONE_DIALOG = -1089;


}
