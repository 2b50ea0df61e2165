/*
 * Response model carrying a list of banner entries, each with ids, URLs, a type, an order value
 * and a merchant name.
 */
package com.brivotra.shadowsocks.entity;

import java.util.ArrayList;

public class BannerConfigModel extends RspBase {

    public ArrayList<BannerModel> list;

    /**
     * List elements print with Object's default text, since BannerModel declares no toString.
     */
    public String toString(){
        return "BannerConfigModel{" +
                "list=" + list +
                '}';
    }

    public static class BannerModel {
        public int id;
        /**
         * place and link_type start at -1, so an entry never assigned them reads -1 rather than 0.
         */
        public int place = -1;
        public String link_url;
        public String image_url;
        public int link_type = -1;
        public int seq;
        public String merchant;
    }

}
