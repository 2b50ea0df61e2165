/*
 * Request body carrying purchase data and its signature under JSON-style field names; referrer is
 * set only by the three-argument constructor and otherwise stays null.
 */
package com.brivotra.shadowsocks.entity;

public class ReqPlay {
    public String inapp_purchase_data;
    public String inapp_data_signature;
    public String referrer;

    public ReqPlay(String inapp_purchase_data, String inapp_data_signature) {
        this.inapp_purchase_data = inapp_purchase_data;
        this.inapp_data_signature = inapp_data_signature;
    }

    public ReqPlay(String inapp_purchase_data, String inapp_data_signature, String referrer) {
        this.inapp_purchase_data = inapp_purchase_data;
        this.inapp_data_signature = inapp_data_signature;
        this.referrer = referrer;
    }
}
