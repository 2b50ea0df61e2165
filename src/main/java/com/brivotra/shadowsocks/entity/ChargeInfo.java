/*
 * Payment charge result with an id, channel, paid flag, approval and QR URLs, a nested approval
 * record, and one field kept as a raw Gson JsonObject.
 */
package com.brivotra.shadowsocks.entity;

import com.google.gson.JsonObject;

public class ChargeInfo {

    public int id;
    public String channel;
    public boolean paid;
    public Paypal paypal;
    public String approval_url;
    public String qr_url;
    public JsonObject pingxx_charge;

    /**
     * Inner and not static, so each instance is tied to an enclosing ChargeInfo.
     */
    public class Paypal{
        public String approval_url;
        public String state;
    }
}
