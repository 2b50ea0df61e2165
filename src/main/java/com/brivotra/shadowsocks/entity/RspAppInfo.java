/*
 * Remote app configuration covering routing, updates, support contacts, ads, payment and messages.
 * It is cached to persistent storage. Each static helper reads the cached instance through
 * RspBase.getCache and returns a fixed fallback when none has been saved, so callers work before
 * the first response arrives. Field initializers also act as defaults for keys missing from the
 * JSON, because Gson builds the object through its no-argument constructor.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.utils.SsUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;

import java.util.ArrayList;

public class RspAppInfo extends RspBase {

    public boolean android_enable_sponsor;
    /**
     * getRoutePath uses this value both as its fallback when no info is cached and as the result
     * when a cached response has no android_route.
     */
    public String android_route = Constants.Route_PATH.BYPASS;

    public String version;
    public String update_website; // 最新版本的软件网址
    public String check_net_url = "https://api.bilibili.com/pgc/player/web/playurl?cid=175236472&qn=0&type=&otype=json&fourk=1&bvid=BV1F54y197qq&ep_id=317858&fnver=0&fnval=16";
    public int android_upgrade_times = 3;
    public ArrayList<DangBeiMedia> dangbei_media;
    public boolean has_dangbei_tv;

    public int tv_build_version;
    public String tv_download_link;
    public String tv_google_download_link;
    public String tv_qq_group_qr_code;
    public String tv_force_version;

    public String qq_group_num; // 群号
    public String qq_group_uin; // 加群url的key
    public String qq_key;
    public String wxchat_account;
    public String paypal_account;
    public String alipay_account;
    public String customer_service_url;
    public String customer_support_num;
    public String help_url; // 帮助文档url
    public String share_url;
    public boolean left_button_display;
    public String left_button_image;
    public String left_button_link;
    public String left_button_text;
    public boolean right_button_display;
    public String right_button_image;
    public String right_button_link;
    public String right_button_text;
    public String topview_banner_url;
    public String rootview_banner_url;
    public String rootview_banner_direct;
    public boolean force_update; // android强制升级
    public int in_review_version;
    public String android_push_msg;
    public String android_push_url;
    public String share_content;
    public String admob_app_id;
    public String admob_native_ads;
    public String admob_interstitial_ads;
    public boolean ads_free; // 是否免广告
    public int boot_ads_freq; // 开机广告频率
    public String boot_image_url;
    public String boot_jump_url; // 广告跳转地址
    public boolean is_app_wall_enabled; // app_wall打开了
    public int ad_max_click = 3;

    public int build_version;
    public String upgrade_package_name;
    public MessageInfo messages;
    public String login_notice;
    /**
     * Starts as an empty string, not null, so captchaUrl returns an empty string when cached info
     * lacks this key. It does not return its fallback address in that case.
     */
    public String captcha_url = "";
    public String native_ads_control; // 为admob时隐藏Gdt原生广告
    public String banner_ads_control; // 为admob时隐藏Gdt banner
    public String db_pay_enabled;
    public String ip_checker_domain;
    public boolean enable_android_payment_backup;
    public String pc_push_msg;
    public String pc_push_url;
    public int aliyun_log_interval;
    public boolean is_enable_aliyun_log;
    public boolean is_use_go;
    public boolean enable_boost_service;
    /**
     * Private and read only through isEnableBuyGoods; Gson still fills it by reflection.
     */
    private String enable_buy_goods;
    public boolean enable_subscription;
    public String ads_free_before; // 免广告时间
    public String boot_ads_control; // 控制是否展示启动广告

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    /**
     * The fallback address is used only when no RspAppInfo is cached at all.
     */
    public static String captchaUrl() {
        RspAppInfo info = RspBase.getCache(RspAppInfo.class);
        return info != null ? info.captcha_url : "https://www.vpn-app.example/verify.html";
    }

    public static String checkNetUrl() {
        RspAppInfo info = RspBase.getCache(RspAppInfo.class);
        return info != null ? info.check_net_url : "https://www.baidu.com";
    }

    /**
     * Falls back to 3, the same value the field initializer gives a cached response without
     * ad_max_click.
     */
    public static int getAdMaxClick() {
        RspAppInfo info = RspBase.getCache(RspAppInfo.class);
        return info != null ? info.ad_max_click : 3;
    }

    /**
     * Returns a non-null MessageInfo. It starts from the cached messages or a fresh object, then
     * fills each empty main message from string resources. When cached messages exist, the filling
     * writes into that cached object, so later calls see the resource texts too. Only a freshly
     * created object gets an empty mobile_binding_promote_msg.
     */
    public static MessageInfo getMessageInfo() {
        RspAppInfo info = RspBase.getCache(RspAppInfo.class);
        MessageInfo messages = null;
        if(info != null) {
            messages = info.messages;
        }
        if(messages == null) {
            messages = new MessageInfo();
            messages.connected_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_connected);
            messages.disconnect_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_disconnect);
            messages.server_unavaliable_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_unavaliable);
            messages.mobile_binding_promote_msg = "";
        }
        if(TextUtils.isEmpty(messages.connected_msg)) {
            messages.connected_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_connected);
        }

        if(TextUtils.isEmpty(messages.disconnect_msg)) {
            messages.disconnect_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_disconnect);
        }

        if(TextUtils.isEmpty(messages.server_unavaliable_msg)) {
            messages.server_unavaliable_msg = BaseApp.getAppContext2().getString(R.string.tran_intro_unavaliable);
        }
        return messages;
    }

    public static String getRoutePath() {
        RspAppInfo rspAppInfo = RspBase.getCache(RspAppInfo.class);
        return rspAppInfo != null ? rspAppInfo.android_route : Constants.Route_PATH.BYPASS;
    }

    /**
     * Returns true when nothing is cached. Otherwise it returns true only when db_pay_enabled is
     * exactly "1"; for example "true" or null give false.
     */
    public static boolean isDBPayEnabled() {
        RspAppInfo si = RspBase.getCache(RspAppInfo.class);
        if(si == null) {
            return true;
        }
        return "1".equals(si.db_pay_enabled);
    }

    public static boolean isEnableAliyunLog() {
        RspAppInfo si = RspBase.getCache(RspAppInfo.class);
        if(si == null) {
            return false;
        }
        return si.is_enable_aliyun_log;

    }

    public static boolean isEnablePaymentBackup() {
        RspAppInfo rspAppInfo = RspBase.getCache(RspAppInfo.class);
        return rspAppInfo != null && rspAppInfo.enable_android_payment_backup;
    }

    /**
     * True only when banner_ads_control equals "admob" exactly, case included; with no cached info
     * it is false.
     */
    public static boolean isHideGdtBanner() {
        RspAppInfo si = RspBase.getCache(RspAppInfo.class);
        if(si == null) {
            return false;
        }
        return "admob".equals(si.banner_ads_control);

    }

    /**
     * Same rule as isHideGdtBanner, applied to native_ads_control.
     */
    public static boolean isHideGdtNative() {
        RspAppInfo si = RspBase.getCache(RspAppInfo.class);
        if(si == null) {
            return false;
        }
        return "admob".equals(si.native_ads_control);
    }

    /**
     * All three must hold: SsUtils.isLollipopOrAbove() is true, cached info exists and is_use_go
     * is set.
     */
    public static boolean isUseGo() {
        RspAppInfo rspAppInfo = RspBase.getCache(RspAppInfo.class);
        return SsUtils.isLollipopOrAbove() && rspAppInfo != null && rspAppInfo.is_use_go;
    }

    /**
     * A cached response whose JSON omits android_upgrade_times also yields 3 through the field
     * initializer, so both paths agree.
     */
    public static int upgradeTimes() {
        RspAppInfo info = RspBase.getCache(RspAppInfo.class);
        return info != null ? info.android_upgrade_times : 3;
    }

    /**
     * This is an instance method, unlike the static helpers above, so the caller supplies the
     * object; only the string "1" enables it.
     */
    public boolean isEnableBuyGoods() {
        return "1".equals(this.enable_buy_goods);
    }
}
