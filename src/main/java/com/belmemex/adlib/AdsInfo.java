/*
 * Holds ad configuration as nested data objects. AdsInfo carries a status code, status and error
 * text and a list of placements; each AdListBean names a placement and lists its sources; each
 * AdSourceBean gives a network type, a format, a unit id, a priority and display switches in
 * AdConfig. The type and ad_type strings decide which ad class PlacementAdProvider builds, and
 * compareTo lets a source list be sorted by priority.
 */
package com.belmemex.adlib;

import com.tordevio.core.entity.Marker;

import java.util.List;

public class AdsInfo implements Marker {

    /**
     * Starts at Integer.MAX_VALUE, so if nothing sets code it keeps that value instead of Java's
     * default 0.
     */
    public int code = Integer.MAX_VALUE;
    public String status;
    public String error;
    /**
     * Null until setAd_list is called; getAd_list hands back this same list, not a copy.
     */
    private List<AdListBean> ad_list;

    public List<AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    @Override
    public String toString() {
        return "AdsInfo{" +
                "status='" + status + '\'' +
                ", error='" + error + '\'' +
                ", code=" + code +
                ", ad_list=" + ad_list +
                '}';
    }

    public static class AdListBean implements Marker {
        private String ad_place;
        private List<AdSourceBean> ad_source;

        public String getAd_place() {
            return ad_place;
        }

        public List<AdSourceBean> getAd_source() {
            return ad_source;
        }

        public void setAd_place(String ad_place) {
            this.ad_place = ad_place;
        }

        public void setAd_source(List<AdSourceBean> ad_source) {
            this.ad_source = ad_source;
        }

        public static class AdSourceBean implements Comparable<AdSourceBean>, Marker {

            /**
             * Read only by compareTo, where a larger value sorts earlier.
             */
            private int priority;
            /**
             * Null until setAd_config is called.
             */
            private AdConfig ad_config;
            private String unit_id;
            /**
             * Network name, compared ignoring case with the AdConstants network values.
             */
            private String type;
            private String jump_url;
            private String pic_url;
            /**
             * Format name, compared ignoring case with open, interstitial or native.
             */
            private String ad_type;

            public AdConfig getAd_config() {
                return ad_config;
            }

            public String getAd_type() {
                return ad_type;
            }

            public String getJump_url() {
                return jump_url;
            }

            public String getPic_url() {
                return pic_url;
            }

            public int getPriority() {
                return priority;
            }

            public String getType() {
                return type;
            }

            public String getUnit_id() {
                return unit_id;
            }

            /**
             * Each check calls equalsIgnoreCase on the constant, so a null type or ad_type yields
             * false instead of throwing; type "AdMob" with ad_type "Interstitial" returns true.
             */
            public boolean isAdmobFullScreen() {
                return AdConstants.ADMOB_TYPE.equalsIgnoreCase(type) && AdConstants.INTERSTITIAL_AD_TYPE.equalsIgnoreCase(ad_type);
            }

            public boolean isAdmobNative() {
                return AdConstants.ADMOB_TYPE.equalsIgnoreCase(type) && AdConstants.NATIVE_AD_TYPE.equalsIgnoreCase(ad_type);
            }

            public boolean isGdtOpenAd() {
                return AdConstants.GDT_TYPE.equalsIgnoreCase(type) && AdConstants.OPEN_AD_TYPE.equalsIgnoreCase(ad_type);
            }

            /**
             * Only the network type is checked here, so a custom source of any format matches.
             */
            public boolean isCustomAd() {
                return AdConstants.CUSTOM_TYPE.equalsIgnoreCase(type);
            }

            public void setAd_config(AdConfig ad_config) {
                this.ad_config = ad_config;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            public void setJump_url(String jump_url) {
                this.jump_url = jump_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUnit_id(String unit_id) {
                this.unit_id = unit_id;
            }

            @Override
            public String toString() {
                return "AdSourceBean{" +
                        "priority=" + priority +
                        ", unit_id='" + unit_id + '\'' +
                        ", type='" + type + '\'' +
                        ", ad_type='" + ad_type + '\'' +
                        '}';
            }

            @Override
            public int compareTo(AdSourceBean o) {
                // Returns 1 when this priority is lower than the other's and -1 otherwise, so an
                // ascending sort puts higher priority first: priorities 3 and 5 come out as 5, 3.
                // Equal priorities and a null argument also return -1.
                return o != null && priority < o.priority ? 1 : -1;
            }

            /**
             * Boolean switches is_callto_enable, is_title_enable, is_media_enable, is_logo_enable
             * and is_content_enable, plus the integer native_type; each stays false or 0 until
             * set.
             */
            public static class AdConfig implements Marker {

                private boolean is_callto_enable;
                private boolean is_title_enable;
                private boolean is_media_enable;
                private boolean is_logo_enable;
                private int native_type;
                private boolean is_content_enable;

                public int getNative_type() {
                    return native_type;
                }

                public boolean isIs_callto_enable() {
                    return is_callto_enable;
                }

                public boolean isIs_content_enable() {
                    return is_content_enable;
                }

                public boolean isIs_logo_enable() {
                    return is_logo_enable;
                }

                public boolean isIs_media_enable() {
                    return is_media_enable;
                }

                public boolean isIs_title_enable() {
                    return is_title_enable;
                }

                public void setIs_callto_enable(boolean is_callto_enable) {
                    this.is_callto_enable = is_callto_enable;
                }

                public void setIs_content_enable(boolean is_content_enable) {
                    this.is_content_enable = is_content_enable;
                }

                public void setIs_logo_enable(boolean is_logo_enable) {
                    this.is_logo_enable = is_logo_enable;
                }

                public void setIs_media_enable(boolean is_media_enable) {
                    this.is_media_enable = is_media_enable;
                }

                public void setIs_title_enable(boolean is_title_enable) {
                    this.is_title_enable = is_title_enable;
                }

                public void setNative_type(int native_type) {
                    this.native_type = native_type;
                }
            }
        }
    }
}
