/*
 * Carries a list of NotificationInfo entries and a total_pages count.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

/**
 * 获取通知列表
 */
public class RspNotificationList extends RspBase {

    public int total_pages;
    public List<NotificationInfo> notifications;
}
