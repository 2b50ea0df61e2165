/*
 * Holds one server line's fields plus locally measured state: ping success, average round-trip
 * time, loss, and an availability value that starts at -1. LineComparator uses that state to sort
 * reachable, faster lines first.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One server line of the line list (RspLine.lines), with the ping and availability state the app
 * fills in locally.
 */
public class LineInfo implements Serializable {
    public int id;
    public String name;
    public String lineName;
    public String location;
    public String ipaddr;
    public String https_host;
    public String sswURL;
    public int detectPort;
    public boolean isFree;
    public boolean isRelay;
    public boolean isWs;
    public boolean isHeadTen;
    public String session;
    public int lost;
    public boolean pingSuccess;
    public int avgRttMs;
    /**
     * Stays -1 until set; larger values sort first, so -1 sorts after 0 and 1.
     */
    public int available = -1;

    public LineInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        // Never returns null; a missing location becomes an empty string.
        return location == null ? "" : location;
    }

    public int getLost() {
        return lost;
    }

    public int getAvgRttMs() {
        return avgRttMs;
    }

    /**
     * The two auto-select entries have negative ids.
     */
    public boolean isAuto() {
        return id < 0;
    }

    public boolean isWebSocket() {
        // True when the flag is set or sswURL is non-empty.
        return isWs || !TextUtils.isEmpty(sswURL);
    }

    @Override
    public String toString() {
        return "LineInfo{id=" + id + ", name='" + name + "', ipaddr='" + ipaddr + "', free=" + isFree + "}";
    }

    /**
     * Reachable lines first (available, then pinged), then by round-trip time.
     */
    public static class LineComparator implements Comparator<LineInfo> {
        @Override
        public int compare(LineInfo a, LineInfo b) {
            if (a.available != b.available) {
                // Larger availability first; for example, a=1 and b=0 gives -1, so a comes before
                // b.
                return b.available - a.available;
            }
            if (a.pingSuccess != b.pingSuccess) {
                return a.pingSuccess ? -1 : 1;
            }
            return Integer.compare(rtt(a), rtt(b));
        }

        private static int rtt(LineInfo l) {
            // A failed ping or a zero or negative time maps to Integer.MAX_VALUE and sorts last,
            // and Integer.compare avoids subtraction overflow.
            return l.pingSuccess && l.avgRttMs > 0 ? l.avgRttMs : Integer.MAX_VALUE;
        }
    }
}
