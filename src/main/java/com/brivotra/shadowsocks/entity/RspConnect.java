/*
 * Connection response. Its config holds up to three BoostInfo variants plus a proto value, and the
 * session and line ID are mapped from the JSON keys boostSession and lineID. setCache persists it,
 * and RspConnectJwt.decrypt produces instances of it.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.Marker;
import com.google.gson.annotations.SerializedName;

public class RspConnect extends RspBase {

    public Config config;

    public long cacheTime;
    public @SerializedName("boostSession")
    String session;
    /**
     * Stays -1 when the JSON has no lineID, because Gson keeps the initializer when it builds
     * through the default constructor.
     */
    public @SerializedName("lineID")
    int lineId = -1; // 每条线路一个整数ID
    public String lineName;  // 每条线路的名字

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public static class Config implements Marker {
        public @SerializedName("SSConf")
        BoostInfo ssConf;

        public @SerializedName("SSWConf")
        BoostInfo sswConf;

        public @SerializedName("GTSConf")
        BoostInfo gtsConf;

        public int proto;

        public int getProto() {
            return proto;
        }

        public void setProto(int proto) {
            this.proto = proto;
        }
    }

    /**
     * lineName is left out of this text.
     */
    public String toString() {
        return "RspConnect{" +
                "config=" + config +
                ", session='" + session + '\'' +
                ", cacheTime=" + cacheTime +
                ", lineId=" + lineId +
                '}';
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getLineId() {
        return lineId;
    }
}
