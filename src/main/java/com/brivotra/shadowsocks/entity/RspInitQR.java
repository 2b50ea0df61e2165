/*
 * Holds the device, expire_at and qrid values of a response, with no behaviour.
 */
package com.brivotra.shadowsocks.entity;

public class RspInitQR extends RspBase {
    public String device;
    public long expire_at;
    public String qrid;
}
