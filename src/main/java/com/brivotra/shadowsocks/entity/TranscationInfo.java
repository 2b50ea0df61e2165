/*
 * Transaction record with a number, creation time, goods name and expiry, all held as Strings. The
 * fields have package access, so classes in this package can read them directly as well as through
 * the getters and setters.
 */
package com.brivotra.shadowsocks.entity;

public class TranscationInfo {
    String transaction_no;
    String created_at  ;
    String good_name;
    String expiry_time;

    public String getCreated_at() {
        return created_at;
    }

    public String getExpiry_time() {
        return expiry_time;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getTransaction_no() {
        return transaction_no;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setExpiry_time(String expiry_time) {
        this.expiry_time = expiry_time;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public void setTransaction_no(String transaction_no) {
        this.transaction_no = transaction_no;
    }
}
