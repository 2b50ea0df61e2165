/*
 * Holds the user, token and expiry data of a login response and reports CACHE_SD_CARD as its cache
 * type. Static helpers read the cached instance to build the authorization value, return the
 * access token, clear the record, and decide login state together with ReqLogin, ApiClient and
 * RspMisInfo. Instance methods compare expire_at_time with the current time in seconds.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import com.brivotra.shadowsocks.api.ApiClient;

public class RspLogin extends RspBase{

    public String user_id;
    public String nick;

    public long expire_at_time;
    private long created_at_time;
    private boolean is_trial;
    public boolean ads_free;
    public String ads_free_before;
    public String email;
    public boolean email_verified;
    public boolean password_setup;
    public boolean is_realname;
    public TokenInfo token;

    public void setExpire_at_time(long expire_at_time) {
        this.expire_at_time = expire_at_time;
    }

    public long getExpire_at_time() {
        return expire_at_time;
    }

    public long getCreated_at_time() {
        return created_at_time;
    }

    public void setCreated_at_time(long created_at_time) {
        this.created_at_time = created_at_time;
    }
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setIs_trial(boolean is_trial) {
        this.is_trial = is_trial;
    }

    public boolean isAds_free() {
        return ads_free;
    }

    public void setAds_free(boolean ads_free) {
        this.ads_free = ads_free;
    }

    public String getAds_free_before() {
        return ads_free_before;
    }

    public void setAds_free_before(String ads_free_before) {
        this.ads_free_before = ads_free_before;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(boolean email_verified) {
        this.email_verified = email_verified;
    }

    public boolean isPassword_setup() {
        return password_setup;
    }

    public void setPassword_setup(boolean password_setup) {
        this.password_setup = password_setup;
    }

    public static void clearToken() {
        RspBase.clear(RspLogin.class);
    }

    /**
     * In JWT mode it needs a non-empty cached access token; otherwise ApiClient must report a
     * session. Either way, RspMisInfo.getUserId must be non-empty.
     */
    public static boolean isLogin() {
        return ReqLogin.isJwt() ? !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(RspMisInfo.getUserId()) : ApiClient.getInstance().hasAbsSession() && !TextUtils.isEmpty(RspMisInfo.getUserId());
    }

    /**
     * Joins token_type and access_token with one space, so Bearer and abc give "Bearer abc".
     * Without a cached token it returns an empty string.
     */
    public static String getAuthorization() {
        RspLogin rspLogin =  RspBase.getCache(RspLogin.class);
        if (rspLogin != null && rspLogin.token != null) {
            return String.format("%s %s", rspLogin.token.token_type, rspLogin.token.access_token);
        }
        return "";
    }

    /**
     * Whole days left plus one: 90000 seconds left gives 90000/86400 = 1, returned as 2. Division
     * truncates toward zero, so an expiry less than a day past still yields 1, and only a full day
     * past returns 0.
     */
    public int getRemaining_days() {
        int result = (int) ((getExpire_at_time() - System.currentTimeMillis() / 1000) / (60 * 60 * 24));
        if(result < 0) {
            return 0;
        }
        return result + 1;
    }

    public long queryExpiredTime() {
        return getExpire_at_time() - System.currentTimeMillis() / 1000;
    }

    /**
     * diff is the plan length in rounded days minus the fractional days left, so it stays below 1
     * roughly during the plan's first day. In that window the method returns true when the hours
     * left modulo 24 exceed 23.5. Example: a 30-day plan that is 10 minutes old has 719.83 hours
     * left, which is 23.83 modulo 24, so tmp is 0.17 and the result is true. At 40 minutes tmp is
     * 0.67, so the result is false.
     */
    public boolean isOverHalfHour() {
        double expiredTimeLeft =  getExpire_at_time() - System.currentTimeMillis() / 1000;
        double todayDouble = Double.valueOf(expiredTimeLeft) / 60 / 60 / 24;
        int diff =  (int)(Math.round(Double.valueOf((getExpire_at_time() - getCreated_at_time()) / 60 / 60) /24) - todayDouble);
        if (diff >= 1) {
            return false;
        } else {
            double tmp = 24 - Double.valueOf(expiredTimeLeft) / 60 / 60 % 24;
            if (tmp < 0.5) {
                return true;
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return "RspLogin{" +
                "user_id='" + user_id + '\'' +
                ", nick='" + nick + '\'' +
                ", ads_free=" + ads_free +
                ", ads_free_before='" + ads_free_before + '\'' +
                ", email='" + email + '\'' +
                ", email_verified=" + email_verified +
                ", password_setup=" + password_setup +
                '}';
    }

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public static String getToken() {
        RspLogin rspLogin =  RspBase.getCache(RspLogin.class);
        if (rspLogin != null && rspLogin.token != null) {
            return rspLogin.token.access_token;
        }
        return "";
    }

    public boolean isIs_trial() {
        return is_trial;
    }
}
