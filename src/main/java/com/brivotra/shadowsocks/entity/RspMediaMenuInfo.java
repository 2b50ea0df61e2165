/*
 * Holds a MenuInfo array with the CACHE_SD_CARD cache type; getMenuInfo needs an index inside it.
 */
package com.brivotra.shadowsocks.entity;

/**
 * 菜单接口
 */
public class RspMediaMenuInfo extends RspBase {
    public MenuInfo[] menus;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public MenuInfo getMenuInfo(int i) {
        return menus[i];
    }
}
