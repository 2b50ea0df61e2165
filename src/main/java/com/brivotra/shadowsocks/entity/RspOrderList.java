/*
 * Carries a list of OrderInfo entries and a total_pages count.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

/**
 * 获取订单列表
 */
public class RspOrderList extends RspBase {

    public int total_pages;
    public List<OrderInfo> orders;
}
