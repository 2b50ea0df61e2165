/*
 * Declares a single no-argument method, onComplete, that implementers use to receive a completion
 * signal.
 */
package com.brivotra.shadowsocks.callback;

public interface ActionCallback {
    void onComplete();
}
