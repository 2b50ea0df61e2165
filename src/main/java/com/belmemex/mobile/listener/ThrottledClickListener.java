/*
 * Forwards a click to onDebouncedClick only if at least 500 ms have passed since the last
 * forwarded click.
 */
package com.belmemex.mobile.listener;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private static final int DEBOUNCE_INTERVAL_MS = 500; // 设置防抖动间隔，单位：毫秒

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The first click passes because lastClickTime starts at 0. With clicks at 1000, 1300 and
        // 1600 ms, 1000 passes, 1300 is dropped and 1600 passes, because dropped clicks do not
        // move lastClickTime. The timer belongs to the instance, so one instance shared by several
        // views throttles them together.
        if (currentTime - lastClickTime >= DEBOUNCE_INTERVAL_MS) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
}
