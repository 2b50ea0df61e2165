/*
 * Experience plan flag and gift days, persisted to preferences by setCache.
 */
package com.brivotra.shadowsocks.entity;

public class RspExpPlan extends RspBase  {
    public boolean enabled;
    public int gift_days;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }
}
