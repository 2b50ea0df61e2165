/*
 * Public fields for one order, with a helper that parses the string timestamp into a long.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

/**
 * One order; amount is in cents and created_at holds epoch milliseconds.
 */
public class OrderInfo implements Serializable {
    public String order_no;
    public GoodsInfo goods;
    public String goods_name;
    public int goods_id;
    public int amount;
    public int user_id;
    public String state;
    public String created_at;

    public long getCreated_at_time() {
        // Throws NumberFormatException when created_at is null or not a whole number.
        return Long.parseLong(created_at);
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}
