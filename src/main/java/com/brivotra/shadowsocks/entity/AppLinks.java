/*
 * Response model holding one nested object of link and contact strings;
 * AppConfigManager.fetchPaymentLinks reads its site_payment value and saves it as the payment
 * backup. All fields start null, and each accessor only reads or replaces its field with no checks
 * or defaults.
 */
package com.brivotra.shadowsocks.entity;

public class AppLinks extends RspBase {

    /**
     * Null until set; fetchPaymentLinks tests it for null before reading any link from it.
     */
    private UrlBean url;

    public UrlBean getUrl() {
        return url;
    }

    public void setUrl(UrlBean url) {
        this.url = url;
    }

    /**
     * Static nested class, so instances can be built and used without an enclosing AppLinks. Every
     * field is a String with one plain getter and setter named after the field as it stands.
     */
    public static class UrlBean {

        /**
         * Ad entries come in numbered pairs: each ad_N field sits beside an ad_N_href field with
         * the same number, and the two are set and read independently, so one can be null while
         * the other is not.
         */
        private String ad_1;
        private String ad_1_href;
        private String ad_2;
        private String ad_2_href;
        private String ad_3;
        private String ad_3_href;
        /**
         * A second numbered set of ad pairs with the same layout as the first three.
         */
        private String ad_transmoon_1;
        private String ad_transmoon_1_href;
        private String ad_transmoon_2;
        private String ad_transmoon_2_href;
        private String ad_transmoon_3;
        private String ad_transmoon_3_href;
        /**
         * Three separate store link values; nothing in this class chooses between them.
         */
        private String google_play_pro;
        private String google_play_normal;
        private String google_play_tv;
        /**
         * Two route values told apart only by their trailing digit.
         */
        private String route_tx0;
        private String route_tx1;
        /**
         * Download values, one field per client target; pc and pc_32 are separate fields and
         * neither falls back to the other when null.
         */
        private String chrome;
        private String firefox;
        private String edge;
        private String ios;
        private String ios_tf;
        private String android;
        private String mac;
        private String mac_website;
        private String new_mac;
        private String new_mac_store;
        private String pc;
        private String pc_32;
        private String tv;
        private String router_guide;
        /**
         * Contact and shop values, kept as plain strings with no format check.
         */
        private String qq;
        private String email;
        private String wechat;
        private String weidian;
        private String taobao;
        /**
         * Site page values for account actions; site_payment is the one read elsewhere in this
         * code.
         */
        private String compatible_list;
        private String site_account_setting;
        private String site_payment;
        private String site_register;
        private String site_forget_password;
        private String site_forget_password_phone;
        private String site_change_password;

        /**
         * Returns the stored value as is, which is null if the setter was never called or was
         * called with null; every getter below behaves the same way.
         */
        public String getAd_1() {
            return ad_1;
        }

        /**
         * Replaces the value with no check; every setter below does the same, so a null argument
         * clears the field.
         */
        public void setAd_1(String ad_1) {
            this.ad_1 = ad_1;
        }

        public String getAd_1_href() {
            return ad_1_href;
        }

        public void setAd_1_href(String ad_1_href) {
            this.ad_1_href = ad_1_href;
        }

        public String getAd_2() {
            return ad_2;
        }

        public void setAd_2(String ad_2) {
            this.ad_2 = ad_2;
        }

        public String getAd_2_href() {
            return ad_2_href;
        }

        public void setAd_2_href(String ad_2_href) {
            this.ad_2_href = ad_2_href;
        }

        public String getAd_3() {
            return ad_3;
        }

        public void setAd_3(String ad_3) {
            this.ad_3 = ad_3;
        }

        public String getAd_3_href() {
            return ad_3_href;
        }

        public void setAd_3_href(String ad_3_href) {
            this.ad_3_href = ad_3_href;
        }

        public String getAd_transmoon_1() {
            return ad_transmoon_1;
        }

        public void setAd_transmoon_1(String ad_transmoon_1) {
            this.ad_transmoon_1 = ad_transmoon_1;
        }

        public String getAd_transmoon_1_href() {
            return ad_transmoon_1_href;
        }

        public void setAd_transmoon_1_href(String ad_transmoon_1_href) {
            this.ad_transmoon_1_href = ad_transmoon_1_href;
        }

        public String getAd_transmoon_2() {
            return ad_transmoon_2;
        }

        public void setAd_transmoon_2(String ad_transmoon_2) {
            this.ad_transmoon_2 = ad_transmoon_2;
        }

        public String getAd_transmoon_2_href() {
            return ad_transmoon_2_href;
        }

        public void setAd_transmoon_2_href(String ad_transmoon_2_href) {
            this.ad_transmoon_2_href = ad_transmoon_2_href;
        }

        public String getAd_transmoon_3() {
            return ad_transmoon_3;
        }

        public void setAd_transmoon_3(String ad_transmoon_3) {
            this.ad_transmoon_3 = ad_transmoon_3;
        }

        public String getAd_transmoon_3_href() {
            return ad_transmoon_3_href;
        }

        public void setAd_transmoon_3_href(String ad_transmoon_3_href) {
            this.ad_transmoon_3_href = ad_transmoon_3_href;
        }

        public String getGoogle_play_pro() {
            return google_play_pro;
        }

        public void setGoogle_play_pro(String google_play_pro) {
            this.google_play_pro = google_play_pro;
        }

        public String getGoogle_play_normal() {
            return google_play_normal;
        }

        public void setGoogle_play_normal(String google_play_normal) {
            this.google_play_normal = google_play_normal;
        }

        public String getGoogle_play_tv() {
            return google_play_tv;
        }

        public void setGoogle_play_tv(String google_play_tv) {
            this.google_play_tv = google_play_tv;
        }

        public String getRoute_tx0() {
            return route_tx0;
        }

        public void setRoute_tx0(String route_tx0) {
            this.route_tx0 = route_tx0;
        }

        public String getRoute_tx1() {
            return route_tx1;
        }

        public void setRoute_tx1(String route_tx1) {
            this.route_tx1 = route_tx1;
        }

        public String getChrome() {
            return chrome;
        }

        public void setChrome(String chrome) {
            this.chrome = chrome;
        }

        public String getFirefox() {
            return firefox;
        }

        public void setFirefox(String firefox) {
            this.firefox = firefox;
        }

        public String getEdge() {
            return edge;
        }

        public void setEdge(String edge) {
            this.edge = edge;
        }

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getIos_tf() {
            return ios_tf;
        }

        public void setIos_tf(String ios_tf) {
            this.ios_tf = ios_tf;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMac_website() {
            return mac_website;
        }

        public void setMac_website(String mac_website) {
            this.mac_website = mac_website;
        }

        public String getNew_mac() {
            return new_mac;
        }

        public void setNew_mac(String new_mac) {
            this.new_mac = new_mac;
        }

        public String getNew_mac_store() {
            return new_mac_store;
        }

        public void setNew_mac_store(String new_mac_store) {
            this.new_mac_store = new_mac_store;
        }

        public String getPc() {
            return pc;
        }

        public void setPc(String pc) {
            this.pc = pc;
        }

        public String getPc_32() {
            return pc_32;
        }

        public void setPc_32(String pc_32) {
            this.pc_32 = pc_32;
        }

        public String getTv() {
            return tv;
        }

        public void setTv(String tv) {
            this.tv = tv;
        }

        public String getRouter_guide() {
            return router_guide;
        }

        public void setRouter_guide(String router_guide) {
            this.router_guide = router_guide;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getWeidian() {
            return weidian;
        }

        public void setWeidian(String weidian) {
            this.weidian = weidian;
        }

        public String getTaobao() {
            return taobao;
        }

        public void setTaobao(String taobao) {
            this.taobao = taobao;
        }

        public String getCompatible_list() {
            return compatible_list;
        }

        public void setCompatible_list(String compatible_list) {
            this.compatible_list = compatible_list;
        }

        public String getSite_account_setting() {
            return site_account_setting;
        }

        public void setSite_account_setting(String site_account_setting) {
            this.site_account_setting = site_account_setting;
        }

        /**
         * Read by fetchPaymentLinks after it checks the url object, and whatever this returns,
         * null included, is passed on to SharedPrefsUtil.put.
         */
        public String getSite_payment() {
            return site_payment;
        }

        public void setSite_payment(String site_payment) {
            this.site_payment = site_payment;
        }

        public String getSite_register() {
            return site_register;
        }

        public void setSite_register(String site_register) {
            this.site_register = site_register;
        }

        public String getSite_forget_password() {
            return site_forget_password;
        }

        public void setSite_forget_password(String site_forget_password) {
            this.site_forget_password = site_forget_password;
        }

        /**
         * A separate field from site_forget_password, so setting one leaves the other unchanged.
         */
        public String getSite_forget_password_phone() {
            return site_forget_password_phone;
        }

        public void setSite_forget_password_phone(String site_forget_password_phone) {
            this.site_forget_password_phone = site_forget_password_phone;
        }

        public String getSite_change_password() {
            return site_change_password;
        }

        public void setSite_change_password(String site_change_password) {
            this.site_change_password = site_change_password;
        }
    }
}
