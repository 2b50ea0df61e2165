/*
 * Four public string fields, one per status message, each null unless set.
 */
package com.brivotra.shadowsocks.entity;

/**
 * Texts of the app info reply ("messages").
 */
public class MessageInfo {
    public String connected_msg;
    public String disconnect_msg;
    public String server_unavaliable_msg;
    public String mobile_binding_promote_msg;
}
