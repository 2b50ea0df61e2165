/*
 * Keeps the totals from the latest stats report in a process-wide singleton and forwards every
 * update to FobTraffic while holding its lock.
 */
package com.dralarex.shadowsocks.trafficstats;

/**
 * Totals of the running session as ss-local reports them on the stat socket; each update is
 * passed on to the collector.
 */
public class TrafficInfo {
    private static final TrafficInfo INSTANCE = new TrafficInfo();

    private long txTotal;
    private long rxTotal;

    private TrafficInfo() {
    }

    public static TrafficInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        txTotal = 0;
        rxTotal = 0;
    }

    /**
     * The values are totals for the session, not deltas, and replace the stored ones. FobTraffic
     * is called inside the synchronized block.
     */
    public synchronized void update(long txTotal, long rxTotal) {
        this.txTotal = txTotal;
        this.rxTotal = rxTotal;
        FobTraffic.get().updateTraffic(txTotal, rxTotal);
    }
}
