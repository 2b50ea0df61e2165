/*
 * Tests a batch of lines by ping and reports the results through LineTestListener. setLines copies
 * the batch and start pings each distinct address once. Each result is written back into every
 * line with that address. When the pinging is done, the lines are split into answered and silent
 * ones and the listener is called three times.
 */
package com.brivotra.shadowsocks.utils;

import android.text.TextUtils;

import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.ping.PingListener;
import com.brivotra.shadowsocks.ping.PingResult;
import com.brivotra.shadowsocks.ping.PingTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ICMP-tests a batch of lines with ping.PingTask and writes loss, rtt and success into each line;
 * lines that answered are the recommended ones, fastest first.
 */
public class LineTester {

    public interface LineTestListener {
        void onStart();

        void onFinish(List<LineInfo> lines);

        void onFinishOther(List<LineInfo> lines);

        void onFinishRecommend(List<LineInfo> lines);

        void onError(int recent);
    }

    private LineTestListener listener;
    /**
     * The tester owns this list; setLines copies into it, so later changes to the caller's list
     * have no effect.
     */
    private final List<LineInfo> lines = new ArrayList<>();

    public LineTester setListener(LineTestListener listener) {
        this.listener = listener;
        return this;
    }

    public LineTester setLines(List<LineInfo> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
        return this;
    }

    public void start() {
        // setListener must have been called first, or this throws NullPointerException.
        listener.onStart();
        List<String> hosts = new ArrayList<>();
        for (LineInfo line : lines) {
            // Empty addresses are skipped and duplicates are pinged only once.
            if (!TextUtils.isEmpty(line.ipaddr) && !hosts.contains(line.ipaddr)) {
                hosts.add(line.ipaddr);
            }
        }
        if (hosts.isEmpty()) {
            // With no address to ping, onError gets the number of lines and no finish callback
            // runs.
            listener.onError(lines.size());
            return;
        }
        new PingTask().setHosts(hosts).setListener(new PingListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(PingResult res) {
                for (LineInfo line : lines) {
                    // Every line with a matching address gets the result, so lines sharing an ip
                    // get the same figures. A line whose address never reports keeps its old
                    // values.
                    if (res.getHost().equals(line.ipaddr)) {
                        line.lost = res.getLost();
                        line.avgRttMs = res.getDelay();
                        line.pingSuccess = res.isSuccess();
                    }
                }
            }

            @Override
            public void onFinish() {
                List<LineInfo> recommend = new ArrayList<>();
                List<LineInfo> other = new ArrayList<>();
                for (LineInfo line : lines) {
                    (line.pingSuccess ? recommend : other).add(line);
                }
                // Answered lines are ordered by ascending average rtt, so 120 ms and 45 ms become
                // 45 ms then 120 ms.
                Collections.sort(recommend, (a, b) -> Integer.compare(a.avgRttMs, b.avgRttMs));
                listener.onFinishRecommend(recommend);
                listener.onFinishOther(other);
                // The callbacks always come in this order: recommended, then other, then all lines
                // in their original order as a copy.
                listener.onFinish(new ArrayList<>(lines));
            }
        }).start();
    }
}
