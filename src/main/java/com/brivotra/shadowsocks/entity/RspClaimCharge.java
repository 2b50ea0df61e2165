/*
 * Claimed charge with its expiry string; setCache does not store it.
 */
package com.brivotra.shadowsocks.entity;

public class RspClaimCharge extends RspBase {

    public ChargeInfo charge;
    public String expire_at;
}
