/*
 * Carries one gift_days count; the field is package-private, so outside code uses the accessors.
 */
package com.brivotra.shadowsocks.entity;

/**
 * 赠送天数
 */
public class RspPostFeedBack extends RspBase {
    int gift_days;

    public int getGift_days() {
        return gift_days;
    }

    public void setGift_days(int gift_days) {
        this.gift_days = gift_days;
    }
}
