/*
 * Event carrying one line's ping outcome back to PingManager, tagged with the group that started
 * it; the three-argument constructor leaves pingBean null, so no result is stored.
 */
package com.brivotra.shadowsocks.ping.fob;

import com.brivotra.shadowsocks.entity.LineInfo;

public class PingResult {

    /** group name */
    public String groupName;

    public LineInfo line;

    public boolean isOldLine;

    public PingBean pingBean;

    public PingResult(String groupName, LineInfo line, boolean isOldLine) {

        this.groupName = groupName;
        this.line = line;
        this.isOldLine = isOldLine;
    }

    public PingResult(String groupName, LineInfo line, boolean isOldLine, PingBean result) {
        this.groupName = groupName;
        this.line = line;
        this.isOldLine = isOldLine;
        pingBean = result;
    }

    /**
     * Posted without data whenever a group completes.
     */
    public static class PingFinishEvent {
    }
}
