package org.shadowvpn.shadowvpn;

/**
 * Stand-in for the entry class of the outside GTS VPN engine (org.shadowvpn.shadowvpn, not
 * available here): holds the activity the engine opens from its notification.
 */
public class Vpn {
    public static Class<?> sMainCls;
}
