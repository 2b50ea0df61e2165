/*
 * Callback contract for an ad's loaded, failed, closed and per-source events.
 */
package com.belmemex.normal.callback;

public interface AdCallback {

    void onClosed();

    void onLoaded();

    void onFailed();

    void onEvent(int source, String event);

}
