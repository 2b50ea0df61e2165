/*
 * Order creation result wrapping an OrderInfo; setCache does not store it.
 */
package com.brivotra.shadowsocks.entity;

public class RspCreateOrder extends RspBase {

    public OrderInfo order;
}
