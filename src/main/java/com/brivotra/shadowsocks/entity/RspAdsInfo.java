/*
 * Ad configuration response. Each placement in ad_list names an ad_place and its list of sources,
 * and each source has a priority, source and type. It is cached to persistent storage, so
 * RspBase.getCache(RspAdsInfo.class) can return the last saved copy after a restart.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

public class RspAdsInfo extends RspBase {

    private List<AdListEntity> ad_list;

    public List<AdListEntity> getAd_list() {
        return ad_list;
    }

    /**
     * Returning CACHE_SD_CARD makes setCache write this object as JSON to preferences as well as
     * keeping it in memory.
     */
    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public void setAd_list(List<AdListEntity> ad_list) {
        this.ad_list = ad_list;
    }

    public static class AdListEntity {
        private String ad_place;
        private List<AdSourceEntity> ad_source;

        public String getAd_place() {
            return ad_place;
        }

        public List<AdSourceEntity> getAd_source() {
            return ad_source;
        }

        public void setAd_place(String ad_place) {
            this.ad_place = ad_place;
        }

        public void setAd_source(List<AdSourceEntity> ad_source) {
            this.ad_source = ad_source;
        }

        /**
         * Plain Gson-filled values; priority is 0 when the JSON omits it.
         */
        public static class AdSourceEntity {
            private int priority;
            private String source;
            private String type;

            public int getPriority() {
                return priority;
            }

            public String getSource() {
                return source;
            }

            public String getType() {
                return type;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
