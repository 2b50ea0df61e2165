/*
 * Holds account fields such as user_id, expiry, email, phone, nick, ad-free and pro flags and
 * real-name state, and reports CACHE_SD_CARD as its cache type. Static helpers read the cached
 * instance and fall back to 0, an empty string or false when none exists. setHideAd and
 * setCacheMail edit the cached instance and write it back with setCache. Instance methods turn
 * expire_at_time or remaining_seconds into display values, using string resources from a passed
 * Context or from BaseApp.getAppContext2().
 */
package com.brivotra.shadowsocks.entity;

import android.content.Context;
import android.text.TextUtils;

import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.utils.TimeUtils;

import java.util.HashMap;

public class RspMisInfo extends RspBase {
    public static final int REALNAME_GRACE = 1;
    public int transocks_id;
    public int user_id;

    public boolean expired;
    public int remaining_seconds;
    public String expire_at;
    public long expire_at_time;
    public String email;
    public String phone;
    public String cc;
    public String nick;
    public boolean ads_free;
    public boolean is_pro_user;
    public String ads_free_before;
    public boolean email_verified;
    public boolean password_setup;
    public int ads_remaining_days;
    public int realname_grace_state; // 实名认证宽限期
    public int google_subscription_status;
    public boolean is_realname;
    public boolean is_device_login;

    /**
     * Returns the user id as a string, or "0" when nothing is cached, so the result is never
     * empty.
     */
    public static String getUserId() {
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        return String.valueOf(rspMisInfo != null ? rspMisInfo.getUser_id() : 0);
    }

    /**
     * True when a cached record has a non-empty phone or email.
     */
    public static boolean isPswLogin() {
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        return rspMisInfo != null && (!TextUtils.isEmpty(rspMisInfo.phone) || !TextUtils.isEmpty(rspMisInfo.getEmail()));
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName() {
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        String nickName = rspMisInfo != null && rspMisInfo.getNick() != null ? rspMisInfo.getNick() : "";
        return nickName;
    }

    /**
     * 判断用户是否广告未过期
     */
    public static boolean isHideAd(){
        // Reads only ads_free; ads_remaining_days and ads_free_before are not consulted.
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        if(rspMisInfo == null) return false;
        return rspMisInfo.isAds_free();
    }

    /**
     * Does nothing when no record is cached; otherwise it sets ads_free to true and writes the
     * record back through setCache.
     */
    public static void setHideAd() {
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        if(rspMisInfo != null) {
            rspMisInfo.setAds_free(true);
            rspMisInfo.setCache();
        }
    }

    /**
     * Like setHideAd, it ignores the call when nothing is cached.
     */
    public static void setCacheMail(String email) {
        RspMisInfo rspMisInfo = getCache(RspMisInfo.class);
        if (rspMisInfo == null) {
            return;
        }
        rspMisInfo.setEmail(email);
        rspMisInfo.setCache();
    }

    public int getTransocks_id() {
        return transocks_id;
    }

    public void setTransocks_id(int transocks_id) {
        this.transocks_id = transocks_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Same rule as RspLogin but timed with TimeUtils.currentTimeMillis: 90000 seconds left gives 1
     * + 1 = 2. Truncation toward zero keeps an expiry less than a day past at 1, and a full day
     * past returns 0.
     */
    public int getRemaining_days() {
        int result = (int) ((getExpire_at_time() - TimeUtils.currentTimeMillis() / 1000) / (60 * 60 * 24));
        if (result < 0) {
            return 0;
        }
        return result + 1;
    }

    public int getRemaining_seconds() {
        return remaining_seconds;
    }

    public void setRemaining_seconds(int remaining_seconds) {
        this.remaining_seconds = remaining_seconds;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public long getExpire_at_time() {
        return expire_at_time;
    }

    public void setExpire_at_time(long expire_at_time) {
        this.expire_at_time = expire_at_time;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public int getAds_remaining_days() {
        return ads_remaining_days;
    }

    public void setAds_remaining_days(int ads_remaining_days) {
        this.ads_remaining_days = ads_remaining_days;
    }

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    /**
     * Picks the largest unit that fits: more than 86400 seconds left gives whole days, more than
     * 3600 gives hours, and more than 60 gives minutes. For example, 90000 seconds gives value "1"
     * with the days string, and 5400 gives "1" with the hours string. At 60 seconds or less, or
     * once expired, value stays "0" and key stays "". With a null context the unit string is
     * empty.
     */
    public HashMap<String, String> getExpireLeft(Context context) {
        String value = "0";
        String key = "";


        HashMap<String, String> res = new HashMap<>();

        int secondsLeft = (int) (getExpire_at_time() - TimeUtils.currentTimeMillis() / 1000);
        if (secondsLeft > 60 * 60 * 24) {
            int days = secondsLeft / (60 * 60 * 24);
            String day = context != null ? context.getString(R.string.days) : "";
            value = days + "";
            key = day;
        } else if (secondsLeft > 60 * 60) {
            int hours = secondsLeft / (60 * 60);
            String hour = context != null ? context.getString(R.string.hours) : "";
            value = hours + "";
            key = hour;
        } else if (secondsLeft > 60) {
            int minutes = secondsLeft / 60;
            String minute = context != null ? context.getString(R.string.minutes) : "";
            value = minutes + "";
            key = minute;
        }
        key = TextUtils.isEmpty(key) ?  "" : key;
        res.put("value", value);
        res.put("key", key);

        return res;

    }
    /**
     * Uses the same unit selection as the Context overload, but always reads the unit strings from
     * BaseApp.getAppContext2().
     */
    public HashMap<String, String> getExpireLeft() {
        String value = "0";
        String key = "";


        HashMap<String, String> res = new HashMap<>();

        int secondsLeft = (int) (getExpire_at_time() - TimeUtils.currentTimeMillis() / 1000);
        if (secondsLeft > 60 * 60 * 24) {
            int days = secondsLeft / (60 * 60 * 24);
            String day = BaseApp.getAppContext2().getString(R.string.days);
            value = days + "";
            key = day;
        } else if (secondsLeft > 60 * 60) {
            int hours = secondsLeft / (60 * 60);
            String hour = BaseApp.getAppContext2().getString(R.string.hours);
            value = hours + "";
            key = hour;
        } else if (secondsLeft > 60) {
            int minutes = secondsLeft / 60;
            String minute = BaseApp.getAppContext2().getString(R.string.minutes);
            value = minutes + "";
            key = minute;
        }
        res.put("value", value);
        res.put("key", key);

        return res;

    }

    public boolean isIs_pro_user() {
        return is_pro_user;
    }

    public void setIs_pro_user(boolean is_pro_user) {
        this.is_pro_user = is_pro_user;
    }

    /**
     * Works from the stored remaining_seconds, not the clock. With at least one full day it passes
     * expire_at and days + 1 to expired_time, so 90000 seconds passes 2. Otherwise it passes the
     * hours and minutes within the day to expired_hs, so 5400 seconds gives 1 and 30.
     */
    public String expiredTimeStr() {
        int days = remaining_seconds / (60 * 60 * 24);
        if (days > 0) {
            return BaseApp.getAppContext2().getString(R.string.expired_time, expire_at, days + 1);
        } else {
            int hous = remaining_seconds % (60 * 60 * 24) / (60 * 60);
            int minues = remaining_seconds % (60 * 60) / 60;
            return BaseApp.getAppContext2().getString(R.string.expired_hs, expire_at, hous, minues);
        }
    }

    /**
     * Empty unless user_id is positive. The shown id is user_id + 100000, so 42 appears as 100042.
     * It is followed by the email in parentheses when present, then a new line with
     * expiredTimeStr.
     */
    public String expiredTimeWithIdStr() {
        StringBuilder stringBuilder = new StringBuilder();
        if (user_id > 0) {
            stringBuilder.append("Transocks ID:").append(user_id + 100000);
            if (!TextUtils.isEmpty(email)) {
                stringBuilder.append("(").append("" + email).append(")");
            }
            return stringBuilder.append("\n").append(expiredTimeStr()).toString();

        }

        return "";
    }

    public int getGoogle_subscription_status() {
        return google_subscription_status;
    }

    public void setGoogle_subscription_status(int google_subscription_status) {
        this.google_subscription_status = google_subscription_status;
    }

    /**
     * True only when realname_grace_state equals 1, the value of REALNAME_GRACE.
     */
    public boolean isRealnameGrace() {
        return realname_grace_state == 1;
    }

    public void setRealnameGrace(int realnameGrace) {
        this.realname_grace_state = realnameGrace;
    }

}
