/*
 * Forwards analytics calls from one lazily created instance to a delegate supplied at runtime
 * through setDelegate. Each public forwarding method first checks that a delegate is set; when
 * none is, it writes a warning log and drops the call rather than queueing or throwing. The
 * delegate's initialize method is never called from here.
 */
package com.brivotra.shadowsocks.event;

import android.content.Context;
import android.os.Bundle;

import com.tordevio.core.log.LogUtils;

import java.util.Map;

public class AnalyticsFacade {
    private static volatile AnalyticsFacade instance = null;
    /**
     * Null until setDelegate is called; every call made before then is lost.
     */
    private AnalyticsDelegate delegate;

    private AnalyticsFacade() {}

    /**
     * Shared guard for every forwarding method: returns false and writes a warning log when no
     * delegate is set.
     */
    private boolean isDelegateReady() {
        boolean ready = delegate != null;
        if (!ready) {
            LogUtils.w("mAnalaytics == null");
        }
        return ready;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the constructed instance
     * once it is assigned.
     */
    public static AnalyticsFacade getInstance() {
        if (instance == null) {
            synchronized (AnalyticsFacade.class) {
                if (instance == null) {
                    instance = new AnalyticsFacade();
                }
            }
        }
        return instance;
    }

    public void setDelegate(AnalyticsDelegate delegate) {
        this.delegate = delegate;
    }

    public void logBundle(Bundle bundle) {
        if (isDelegateReady()) {
            delegate.logEventBundle(bundle);
        }
    }

    public void logEvent(Context context, String event) {
        if (isDelegateReady()) {
            delegate.logEventName(context, event);
        }
    }

    public void logEventValue(Context context, String event, String value) {
        if (isDelegateReady()) {
            delegate.logEventWithValue(context, event, value);
        }
    }

    public void logEventParams(Context context, String event, Map<String, String> params) {
        if (isDelegateReady()) {
            delegate.logEventWithParams(context, event, params);
        }
    }

    public void setProperty(String key, String value) {
        if (isDelegateReady()) {
            delegate.setUserProperty(key, value);
        }
    }

    public void startSession(Context context) {
        if (isDelegateReady()) {
            delegate.onSession(context);
        }
    }

    /**
     * Calls the same onSession method as startSession, so the delegate cannot tell the two apart.
     */
    public void endSession(Context context) {
        if (isDelegateReady()) {
            delegate.onSession(context);
        }
    }

    public void logScreen(String screenName) {
        if (isDelegateReady()) {
            delegate.screenView(screenName);
        }
    }

    /**
     * Implemented by an analytics backend; initialize is declared here, but this facade never
     * invokes it.
     */
    public static interface AnalyticsDelegate {
        void initialize(Context context);
        void logEventBundle(Bundle bundle);
        void logEventName(Context context, String name);
        void logEventWithValue(Context context, String name, String value);
        void logEventWithParams(Context context, String name, Map<String, String> parmams);
        void setUserProperty(String key, String value);
        void onSession(Context context);
        void screenView(String screenName);
    }
}
