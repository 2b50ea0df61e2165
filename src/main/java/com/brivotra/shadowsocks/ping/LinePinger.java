/*
 * Runs one line test at a time over a copy of the given line list and publishes the results. The
 * static running flag rejects new calls until the tester reports onFinish or onError. On a
 * non-empty result it uploads the lines, wraps them in an RspLine with status ok and code 0, and
 * caches that object in preferences under ping_lines. It then hands the object to the optional
 * callback. Errors reach the callback as a RequestError that carries the tester's value.
 */
package com.brivotra.shadowsocks.ping;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.logupload.LineLogUploader;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.utils.LineTester;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class LinePinger {

    private static boolean running = false;

    /**
     * Same as pingLines with no callback, so results are only uploaded and stored.
     */
    public static void ping(List<LineInfo> lines) {
        pingLines(lines, null);
    }

    public static void pingLines(List<LineInfo> lines, final RequestManager.RequestCallback<RspLine> callback) {
        // Calls made while a test is in progress are dropped without notifying the callback.
        if (running) {
            return;
        }
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }
        // The tester gets its own copy, so later changes to the caller's list do not affect the
        // test.
        List<LineInfo> pingLines = new ArrayList<>(lines);
        LineTester tester = new LineTester().setListener(new LineTester.LineTestListener() {
            @Override
            public void onStart() {
                LogUtils.i("onStart");
            }

            @Override
            public void onFinish(List<LineInfo> linesReturn) {
                LogUtils.i("onFinish");
                running = false;
                // An empty result clears the running flag but stores nothing and never calls the
                // callback.
                if (CollectionUtils.isEmpty(linesReturn)) {
                    return;
                }
                LineLogUploader.getInstance().uploadLines(linesReturn);
                RspLine result = new RspLine();
                result.status = "ok";
                result.code = 0;
                result.lines = new ArrayList<>();
                result.lines.clear();
                result.lines.addAll(linesReturn);
                result.setCache();
                PrefsUtils.putObject(BaseApp.getAppContext2(), "ping_lines", result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFinishOther(List<LineInfo> linesRecommend) {
                LogUtils.i("onFinishOther " + linesRecommend.size());
            }

            @Override
            public void onFinishRecommend(List<LineInfo> linesRecommend) {
                LogUtils.i("onFinishRecommend " + linesRecommend.size());
            }

            @Override
            public void onError(int recent) {
                running = false;
                LogUtils.i("onError " + recent);
                if (callback != null) {
                    // The first code is Integer.MIN_VALUE, and the tester's value goes in the
                    // second argument.
                    callback.onError2(new RequestError(Integer.MIN_VALUE, recent, ""));
                }
            }
        });
        // The test time is stored before the tester starts, so it is recorded even if the test
        // later fails.
        PrefsUtils.putValue(BaseApp.getAppContext2(), "ping_time", TimeUtils.getCurrentTime());
        tester.setLines(pingLines).start();
        running = true;
    }
}
