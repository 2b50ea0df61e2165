/*
 * Server reply to a create-charge request, carrying the created charge.
 */
package com.brivotra.shadowsocks.entity;

public class RspCreateCharge extends RspBase {
    public ChargeInfo charge;
}
