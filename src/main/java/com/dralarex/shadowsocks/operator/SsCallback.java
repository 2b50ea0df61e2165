/*
 * Listener with two updates: a message string and an integer state.
 */
package com.dralarex.shadowsocks.operator;

public interface SsCallback {
    void changeProcess(String msg);
    void changeState(int state);
}
