/*
 * Mutable holder for one host's ping outcome, filled on a worker thread and delivered to the
 * listener through a Handler message.
 */
package com.brivotra.shadowsocks.ping;

public class PingResult {
    String host;
    /**
     * Average round-trip time in milliseconds, truncated to an int, or 0 when the ping failed.
     */
    int delay;
    /**
     * Packet loss as a percentage, set to 100 when the ping failed.
     */
    int lost;
    boolean success;

    public PingResult() {}

    public int getDelay() {
        return this.delay;
    }

    public String getHost() {
        return this.host;
    }

    public int getLost() {
        return this.lost;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "PingResult{host='" + this.host + '\'' + ", delay=" + this.delay + ", lost=" + this.lost + ", isSuccess=" + this.success + '}';
    }
}
