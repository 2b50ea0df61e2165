/*
 * Plain record of one media entry: package name, two titles, icon URL and link.
 */
package com.brivotra.shadowsocks.entity;

public class DangBeiMedia {
    public String package_name;
    public String title;
    public String title_eng;
    public String icon_url;
    public String href;
}
