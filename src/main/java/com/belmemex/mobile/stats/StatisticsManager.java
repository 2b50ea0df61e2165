/*
 * Keeps one process-wide instance whose init starts an analytics session with the application
 * context at most once.
 */
package com.belmemex.mobile.stats;

import com.tordevio.core.FobApp;
import com.brivotra.shadowsocks.event.AnalyticsFacade;

/**
 * App-wide statistics: once the analytics delegate is set, init opens the analytics session
 * for this process (only the first call does).
 */
public class StatisticsManager {
    private static final StatisticsManager instance = new StatisticsManager();
    private boolean started;

    public static StatisticsManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (started) {
            return;
        }
        // The flag is set before the session starts, and the method is synchronized, so repeated
        // or concurrent calls start it once even if startSession throws.
        started = true;
        AnalyticsFacade.getInstance().startSession(FobApp.getAppContext());
    }
}
