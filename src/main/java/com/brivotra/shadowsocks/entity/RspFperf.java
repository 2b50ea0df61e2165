/*
 * Port and deadline kept only in memory by setCache, so they are lost on restart.
 */
package com.brivotra.shadowsocks.entity;

public class RspFperf extends RspBase {
    public int port;
    public int deadline;

    @Override
    public Integer getCacheType() {
        return CACHE_MEMERY;
    }
}
