/*
 * Plain holder for one menu entry's link, title, detail, icon address and type, all set together
 * by the constructor, with getters for three of them.
 */
package com.brivotra.shadowsocks.entity;

public class MenuInfo {
    public String url;
    public String title;
    public String detail;
    public String icon_url;
    public String type;

    public MenuInfo(String url, String title, String detail, String icon_url, String type) {
        this.url = url;
        this.title = title;
        this.detail = detail;
        this.icon_url = icon_url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
