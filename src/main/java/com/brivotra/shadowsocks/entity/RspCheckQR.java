/*
 * QR check state with ticket and expiry; setCache does not store it.
 */
package com.brivotra.shadowsocks.entity;

public class RspCheckQR extends RspBase {
    public String state;
    public String ticket;
    public Long expire_at;
}
