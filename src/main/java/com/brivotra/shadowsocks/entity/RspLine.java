/*
 * Holds a LineKeyInfo and a list of LineInfo entries, reports CACHE_MEMERY as its cache type, and
 * exposes the cached lines through a static method.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取线路信息
 */
public class RspLine extends RspBase implements Serializable{

    public LineKeyInfo key;
    public ArrayList<LineInfo> lines;

    @Override
    public Integer getCacheType() {
        return CACHE_MEMERY;
    }

    /**
     * Never returns null. With no cached instance or an empty lines field, it returns a new empty
     * list, so anything added to that list does not reach the cache.
     */
    public static List<LineInfo> getLines() {
        RspLine rspissueway = RspBase.getCache(RspLine.class);

        if (rspissueway != null && !CollectionUtils.isEmpty(rspissueway.lines)) {
            return rspissueway.lines;
        }else {
            return new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return "RspLine{" +
                "status='" + status + '\'' +
                ", error='" + error + '\'' +
                ", lines=" + lines +
                '}';
    }
}
