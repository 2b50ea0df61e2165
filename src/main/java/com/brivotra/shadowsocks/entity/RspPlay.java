/*
 * Plain holder for user_id, expire_at, msg and channel_transaction_id, each with a getter and
 * setter. It extends RspBase but, unlike the cached responses in this package, does not override
 * getCacheType.
 */
package com.brivotra.shadowsocks.entity;

public class RspPlay extends RspBase {

    public int user_id;
    public String expire_at;
    public String msg;
    public String channel_transaction_id; // 渠道交易号

    public String getChannel_transaction_id() {
        return channel_transaction_id;
    }

    public void setChannel_transaction_id(String channel_transaction_id) {
        this.channel_transaction_id = channel_transaction_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
