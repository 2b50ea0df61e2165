/*
 * App wall response holding a cached list of app entries. Entity.compareTo ranks entries by clicks
 * first, then by the media flag, then by membership in VIDEOS, and LineComparator adds null
 * handling when sorting lists. Each entry carries its JSON fields plus a click count, media flag
 * and icon drawable.
 */
package com.brivotra.shadowsocks.entity;

import android.graphics.drawable.Drawable;

import java.util.Comparator;
import java.util.List;

public class RspAppWall extends RspBase {

    public static final String MORE_APP = "more_app";
    public List<Entity> apps;
    /**
     * Exact package names checked by isVideo; only entries where both sides are media consult this
     * list.
     */
    static final String[] VIDEOS = {
            "com.xiaodianshi.tv.yst",
            "com.gitvdemo.video",
            "com.ktcp.video",
            "com.cibn.tv",
    };

    public List<Entity> getApps() {
        return apps;
    }

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public void setApps(List<Entity> apps) {
        this.apps = apps;
    }

    public static class Entity implements Comparable<Entity>{
        public String url;
        public String checksum;
        public String display_name;
        public String icon_url;
        public String package_name;

        public int click_times;
        public boolean justStart;
        public Drawable icon_drawable;
        public boolean is_media;

        /**
         * Two non-media entries with equal clicks compare as equal, and fewer clicks always gives 1.
         */
        private int getPriorityApp(Entity target) {
            // A negative result means this entry sorts first. With 5 clicks against 3 the result
            // is -1. With equal clicks, a media entry beats a non-media one. Between two media
            // entries, one in VIDEOS beats one that is not, and two in or two out give 0. Every
            // remaining case gives 1: fewer clicks, or a non-media entry against a media one with
            // equal clicks.
            if(click_times > target.click_times) {
                return -1;
            }
            if(click_times == target.click_times) {
                if(is_media && !target.is_media) {
                    return -1;
                }
                if(is_media == target.is_media) {

                    if(is_media) {
                        boolean thisV = isVideo(this);
                        boolean targetV = isVideo(target);
                        if(thisV && !targetV) {
                            return -1;
                        }else if(thisV == targetV) {
                            return 0;
                        }else {
                            return 1;
                        }
                    }else {
                        return 0;
                    }
                }
            }
            return 1;
        }


        /**
         * Exact string match against VIDEOS; a null package_name matches nothing and gives false.
         */
        private boolean isVideo(Entity target) {
            for(String pack: VIDEOS) {
                if(pack.equals(target.package_name)) {
                    return true;
                }
            }

            return false;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getUrl() {
            return url;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A compared with B and B compared with A give opposite signs or both 0, so sorting stays
         * consistent.
         */
        @Override
        public int compareTo(Entity target) {
            return getPriorityApp(target);
        }

        public static class LineComparator implements Comparator<Entity> {
            public LineComparator() {
            }

            /**
             * Null entries sort after every non-null one, and two nulls compare as equal.
             */
            public int compare(Entity lhs, Entity rhs) {
                if (lhs == null && rhs == null) return 0;

                if(lhs == null) return 1;

                if(rhs == null) return -1;

                return lhs.compareTo(rhs);
            }
        }
    }

}
