/*
 * Public fields for one notification; read starts false and the timestamp is kept as a string.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

/**
 * One notification; created_at holds epoch milliseconds.
 */
public class NotificationInfo implements Serializable {
    public int id;
    public String title;
    public String content;
    public String created_at;
    public boolean read;
}
