/*
 * Holds a MenuInfo array, reports CACHE_SD_CARD as its cache type, and supplies a built-in
 * five-entry menu when nothing is cached.
 */
package com.brivotra.shadowsocks.entity;

import com.brivotra.shadowsocks.api.AppApi;

/**
 * 菜单接口
 */
public class RspMenuInfo extends RspBase {

    public MenuInfo[] menus;

    /**
     * Returns the cached instance when there is one. Otherwise it builds a new default on every
     * call and never calls setCache on it.
     */
    public static RspMenuInfo getCache() {
        RspMenuInfo rspMenuInfo = RspBase.getCache(RspMenuInfo.class);
        if (rspMenuInfo == null) {
            rspMenuInfo = new RspMenuInfo();
            // The two branches differ only in their first two entries. This branch puts the
            // sponsor link first with its own label and an empty subtitle. The other branch puts
            // the mode link first and gives the sponsor entry a different label and subtitle.
            if ("transocks_pro".equals(AppApi.app)) {
                rspMenuInfo.menus = new MenuInfo[5];

                rspMenuInfo.menus[0] = new MenuInfo("transocks://sponsor", "购买套餐", "", "https://cdn.example/app/icons/sponsor_icon.png", "link");
                rspMenuInfo.menus[1] = new MenuInfo("transocks://mode", "连接模式", "智能/全局", "https://cdn.example/app/icons/mode_icon.png", "link");
                rspMenuInfo.menus[2] = new MenuInfo("transocks://help", "帮助中心", "解决使用问题", "https://cdn.example/app/icons/help_icon.png", "link");
                rspMenuInfo.menus[3] = new MenuInfo("transocks://about", "关于穿梭", "", "https://cdn.example/app/icons/about_icon.png", "link");
                rspMenuInfo.menus[4] = new MenuInfo("transocks://share", "分享穿梭", "", "https://cdn.example/app/icons/share_icon.png", "link");
            } else {
                rspMenuInfo.menus = new MenuInfo[5];
                rspMenuInfo.menus[0] = new MenuInfo("transocks://mode", "连接模式", "智能/全局", "https://cdn.example/app/icons/mode_icon.png", "link");
                rspMenuInfo.menus[1] = new MenuInfo("transocks://sponsor", "打赏穿梭", "打赏免广告", "https://cdn.example/app/icons/sponsor_icon.png", "link");
                rspMenuInfo.menus[2] = new MenuInfo("transocks://help", "帮助中心", "解决使用问题", "https://cdn.example/app/icons/help_icon.png", "link");
                rspMenuInfo.menus[3] = new MenuInfo("transocks://about", "关于穿梭", "", "https://cdn.example/app/icons/about_icon.png", "link");
                rspMenuInfo.menus[4] = new MenuInfo("transocks://share", "分享穿梭", "", "https://cdn.example/app/icons/share_icon.png", "link");

            }
        }
        return rspMenuInfo;
    }

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to menus.length - 1.
     */
    public MenuInfo getMenuInfo(int i) {
        return menus[i];
    }
}
