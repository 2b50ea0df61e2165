/*
 * Runs a queued speed test over test lines supplied by the server. fetchTestLines loads the lines,
 * keeps a backup copy and computes an expected total duration. dispatchResult takes the head of
 * testLines (a first attempt) or else the head of failedLines (a retry) and hands it to
 * startTestLine, which asks the server for a test port. When that succeeds, runTcpTest runs on the
 * main-thread executor and calls dispatchResult again at its end, so the chain repeats until both
 * lists are empty. At that point an FperfResultEvent is posted; if any TCP test passed, it first
 * waits for a "success" plan request.
 */
package com.brivotra.shadowsocks.available;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.dralarex.shadowsocks.pref.Pref;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.RspExpPlan;
import com.brivotra.shadowsocks.entity.RspFperf;
import com.brivotra.shadowsocks.entity.RspLineFperf;
import com.brivotra.shadowsocks.event.FperfResultEvent;
import com.brivotra.shadowsocks.logupload.SpeedTestReporter;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineFperfManager {
    /**
     * Lines not yet tried in the current round; the head is the next one tested.
     */
    private List<RspLineFperf.TestLine> testLines;
    /**
     * Lines whose first port request failed; each gets one retry once testLines is empty.
     */
    private List<RspLineFperf.TestLine> failedLines = new ArrayList<>();
    /**
     * Copy of the last fetched list, used to refill testLines for another round.
     */
    private List<RspLineFperf.TestLine> backupLines;
    /**
     * Set by any single successful TCP test of a round; cleared once the round's "success" plan
     * request has answered.
     */
    private boolean tcpSucceeded;

    /**
     * The sum of the line durations plus 5 per line, e.g. lines totalling 30 over 3 lines give 45.
     */
    private int totalDuration;

    private LineFperfManager() {

    }

    private static volatile LineFperfManager instance;

    /**
     * Lazy double-checked singleton; the volatile field makes the new instance visible to other
     * threads.
     */
    public static LineFperfManager getInstance() {
        if (instance == null) {
            synchronized (LineFperfManager.class) {
                if (instance == null) {
                    instance = new LineFperfManager();
                }
            }
        }
        return instance;
    }


    /**
     * Calls the synchronous Pref TCP test and reports the result, a null, or the caught exception
     * through SpeedTestReporter. In each of these cases it then calls dispatchResult, so the queue
     * moves on.
     */
    private void runTcpTest(final String ip, final int port, final int duration) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.i("startFperf ip =  " + ip + " | port = " + port + " | duration = + " + duration);
                    SpeedTestReporter.getInstance().start();
                    Pref.PrefResult result = Pref.getTcpResult(ip, port, duration);
                    if (result != null) {
                        LogUtils.i("TcpResult = duration = " + result.duration
                                + " | rtt = " + result.rtt
                                + " | recvTotalBit = " + result.recvTotalBit
                                + " | retransPercents = " + result.retransPercents
                                + " | sendTotalBit = " + result.sendTotalBit);
                        result.print();
                        SpeedTestReporter.getInstance().report(ip, result, "");
                        // Read by dispatchResult once the queue has drained, to choose the round's
                        // outcome.
                        tcpSucceeded = true;
                    } else {
                        SpeedTestReporter.getInstance().report(ip, null, "TcpResult is nulll");
                        LogUtils.w("get TcpResult but null");
                    }
                } catch (Exception e) {
                    SpeedTestReporter.getInstance().report(ip, null, e.toString());
                    LogUtils.w("TcpResult error = " + e);
                }
                dispatchResult();
            }
        });
    }

    /**
     * Advances the queue. Unseen lines go before retries. When both lists are empty, it posts the
     * final FperfResultEvent once.
     */
    public void dispatchResult() {
        LogUtils.i("mTestLines = " + (CollectionUtils.isNotEmpty(testLines) ? testLines.size() : 0));
        LogUtils.i("mFailTestLine = " + (CollectionUtils.isNotEmpty(failedLines) ? failedLines.size() : 0));

        if (CollectionUtils.isEmpty(testLines) && CollectionUtils.isEmpty(failedLines)) {

            // The two callbacks both reset the flag so the next round starts false. An error posts
            // a failed event with the error code, or 0 when the error is null; success turns boost
            // off and posts a passed event.
            if (tcpSucceeded) {
                AppConfigManager.getInstance().requestExpPlan("success", new RequestManager.RequestCallback<RspExpPlan>() {
                    @Override
                    public void onError2(RequestError error) {
                        if (error != null) {
                            ToastUtils.showAppText(error.getMsg());
                        }
                        EventBus.getDefault().post(new FperfResultEvent(false,  error != null ? error.getCode() : 0));
                        tcpSucceeded = false;
                    }

                    @Override
                    public void onSuccess(RspExpPlan response) {
                        tcpSucceeded = false;
                        AppConfigManager.getInstance().setBoostEnabled(false);
                        EventBus.getDefault().post(new FperfResultEvent(true));
                    }
                });
            } else {
                // tcpSucceeded is false on this branch, so this always posts a failed event.
                EventBus.getDefault().post(new FperfResultEvent(tcpSucceeded));
            }
            return;
        }

        if (CollectionUtils.isNotEmpty(testLines)) {
            RspLineFperf.TestLine testLine = testLines.get(0);
            // true marks a first attempt; startTestLine uses it to pick which list to remove the
            // line from.
            startTestLine(testLine, true);
        } else if (CollectionUtils.isNotEmpty(failedLines)) {
            RspLineFperf.TestLine testLine = failedLines.get(0);
            startTestLine(testLine, false);
        }
    }

    /**
     * Refills testLines from backupLines only when it is empty, and leaves failedLines as it is.
     * Nothing happens when there is no backup.
     */
    public void resetTestLines() {
        if (CollectionUtils.isEmpty(testLines)) {
            if (CollectionUtils.isNotEmpty(backupLines)) {
                testLines = new ArrayList<>(backupLines);
            }
        }
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * A null response or an empty list is passed on as onError2(null) and leaves all state
     * unchanged. On success the caller's onSuccess runs before testLines and totalDuration are
     * updated, so reading them inside that callback still gives the old values.
     */
    public void fetchTestLines(final RequestManager.RequestCallback<RspLineFperf> callback){
        ServerApi.getFperfLine(new RequestManager.RequestCallback<RspLineFperf>() {
            @Override
            public void onError2(RequestError error) {
                if (callback != null) callback.onError2(error);
            }

            @Override
            public void onSuccess(RspLineFperf response) {
                if (response == null || !CollectionUtils.isNotEmpty(response.testLines)) {
                    if (callback != null) {
                        LogUtils.w("RspLineFperf is Null");
                        callback.onError2(null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
                // testLines is the response's own list, which startTestLine removes from. The line
                // below adds 5 per line to getAllDuration, e.g. 60 over 4 lines gives 80.
                testLines = response.testLines;
                // 重新计算 预计测试时间
                totalDuration = response.getAllDuration() + (testLines.size() * 5);
                // A separate copy, so removals from testLines during a round do not shrink it.
                backupLines = new ArrayList<>(testLines);
                EventBus.getDefault().post(new FperfResultEvent.BoostChanged());
            }
        });
    }

    /**
     * True while the queue has lines or a backup exists to refill it from.
     */
    public boolean hasTestLines() {
        return CollectionUtils.isNotEmpty(testLines) || CollectionUtils.isNotEmpty(backupLines);
    }

    /**
     * Restarts the whole round from the backup and drops any pending retries; it does nothing
     * without a backup.
     */
    public void retryFailedLines() {
        LogUtils.i("retryFperf = " + backupLines);
        if (CollectionUtils.isNotEmpty(backupLines)) {
            testLines = new ArrayList<>(backupLines);
            failedLines.clear();
        }
    }

    /**
     * Requests a test port for "host:port", e.g. host "a" and port 80 give "a:80"; Locale.US keeps
     * the digits ASCII. After an error, a first attempt moves the line to failedLines and a retry
     * drops it, and dispatching continues. After success, the TCP test runs against the line's ip
     * with the returned port and duration + 5, and the removal from the list goes by equals.
     */
    public void startTestLine(final RspLineFperf.TestLine line, final boolean testStatus) {
        LogUtils.i("startFperfApi = " + line + " | isRetry = " + testStatus);
        ServerApi.getFperf(String.format(Locale.US, "%s:%d", line.host, line.port), line.duration, new RequestManager.RequestCallback<RspFperf>() {
            @Override
            public void onError2(RequestError error) {
                LogUtils.w("startFperfApi error = > " + error);
                if (testStatus) {
                    failedLines.add(line);
                    testLines.remove(line);
                } else {
                    failedLines.remove(line);
                }
                dispatchResult();
            }

            @Override
            public void onSuccess(RspFperf response) {
                LogUtils.i("startFperf isRetry " + testStatus);
                runTcpTest(line.ip, response.port, line.duration + 5);
                if (testStatus) {
                    testLines.remove(line);
                } else {
                    failedLines.remove(line);
                }
            }
        });
    }
}
