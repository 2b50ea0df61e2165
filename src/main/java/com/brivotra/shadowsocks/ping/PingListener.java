/*
 * Receives ping progress: onStart before any host is pinged, onResult once per finished host, and
 * onFinish after all distinct hosts have reported.
 */
package com.brivotra.shadowsocks.ping;

public interface PingListener {
    void onStart();
    void onFinish();
    void onResult(PingResult res);
}
