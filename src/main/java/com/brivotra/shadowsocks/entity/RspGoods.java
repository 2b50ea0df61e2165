/*
 * Carries a list of GoodsInfo, an array of payment strings and a list of PaymentEntity records,
 * and reports CACHE_SD_CARD as its cache type. PaymentEntity describes one payment option: its
 * charge id, time, channel and channel name, QR code string, promotion text, icons and renewal
 * settings. Nearly every member is a plain accessor. The one with logic is isSelect_renew, which
 * fills in a default on first read.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RspGoods extends RspBase {
    public ArrayList<GoodsInfo> goods;
    /**
     * Exposed only as a public field, with no getter or setter.
     */
    public String[] payments;
    public List<PaymentEntity> qr_payments;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public ArrayList<GoodsInfo> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<GoodsInfo> goods) {
        this.goods = goods;
    }

    public List<PaymentEntity> getQr_payments() {
        return qr_payments;
    }

    /**
     * Takes an ArrayList even though the field and getter use List, so a caller holding another
     * List type must copy it into an ArrayList first.
     */
    public void setQr_payments(ArrayList<PaymentEntity> qr_payments) {
        this.qr_payments = qr_payments;
    }

        /**
         * Non-static inner class, so each instance holds a reference to an enclosing RspGoods and
         * cannot be built without one.
         */
        public class PaymentEntity {
            private int charge_id;
            private long time;
            private String pay_channel;
            private String pay_channel_name;
            private String qr_code;
            private String promotion;
            /**
             * Boxed so that a value never set stays null until isSelect_renew reads it.
             */
            private Boolean select_renew;
            private String icon_nor;
            private String icon_sel;
            /**
             * Plain boolean, so it reads false when never set, unlike select_renew.
             */
            private boolean renewable;
            private int renewable_quota;

            public boolean isRenewable() {
                return renewable;
            }

            public void setRenewable(boolean renewable) {
                this.renewable = renewable;
            }

            /**
             * Logs the current value on every call. When the value is still null, it stores true
             * into the field and returns it, so an unset option counts as selected from then on.
             */
            public boolean isSelect_renew() {
                LogUtils.i("isSelect_renew = " + select_renew);
                if (select_renew == null) {
                    select_renew = true;
                }
                return select_renew;
            }

            public void setSelect_renew(boolean select_renew) {
                this.select_renew = select_renew;
            }

            public int getRenewable_quota() {
                return renewable_quota;
            }

            public void setRenewable_quota(int renewable_quota) {
                this.renewable_quota = renewable_quota;
            }

            public String getPromotion() {
                return promotion;
            }

            public void setPromotion(String promotion) {
                this.promotion = promotion;
            }

            public String getIcon_nor() {
                return icon_nor;
            }

            public void setIcon_nor(String icon_nor) {
                this.icon_nor = icon_nor;
            }

            public String getIcon_sel() {
                return icon_sel;
            }

            public void setIcon_sel(String icon_sel) {
                this.icon_sel = icon_sel;
            }

            public int getCharge_id() {
                return charge_id;
            }

            public void setCharge_id(int charge_id) {
                this.charge_id = charge_id;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getPay_channel() {
                return pay_channel;
            }

            public void setPay_channel(String pay_channel) {
                this.pay_channel = pay_channel;
            }

            public String getPay_channel_name() {
                return pay_channel_name;
            }

            public void setPay_channel_name(String pay_channel_name) {
                this.pay_channel_name = pay_channel_name;
            }

            public String getQr_code() {
                return qr_code;
            }

            public void setQr_code(String qr_code) {
                this.qr_code = qr_code;
            }
        }
}
