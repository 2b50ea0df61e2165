/*
 * PingResult under the names LineManager reads: getLost as the loss rate and getDelay as the
 * average rtt.
 */
package com.brivotra.shadowsocks.ping.fob;

import com.brivotra.shadowsocks.ping.PingResult;

/**
 * One line's ping figures as LineManager reads them: loss in percent and average rtt in ms.
 */
public class PingBean extends PingResult {

    public int getLossRate() {
        return getLost();
    }

    public float getRttAvg() {
        return getDelay();
    }
}
