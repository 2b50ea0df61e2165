/*
 * Runnable for one line that pings ip and posts the outcome on the default EventBus. The result
 * carries the group name, the line and a PingBean copy of the figures. setCancelled can stop the
 * task before it starts or drop a result that arrives later.
 */
package com.brivotra.shadowsocks.ping.fob;

import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.ping.PingListener;

import org.greenrobot.eventbus.EventBus;

/**
 * PingManager's task for one line: an ICMP ping of ip through ping.PingTask, whose result is
 * posted as a PingResult of the group unless the task was cancelled. Built on a thread with a
 * Looper (ping.PingTask reports through a Handler).
 */
public class PingTask implements Runnable {
    private final String ip;
    private final LineInfo line;
    private final String groupName;
    /**
     * Each task owns its pinger, so tasks never share hosts or listeners.
     */
    private final com.brivotra.shadowsocks.ping.PingTask pinger = new com.brivotra.shadowsocks.ping.PingTask();
    /**
     * volatile, so a cancel made on another thread is seen both by run and by the result callback.
     */
    private volatile boolean cancelled;

    public PingTask(String ip, LineInfo line, String groupName) {
        this.ip = ip;
        this.line = line;
        this.groupName = groupName;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        // A task cancelled before it runs starts no ping at all.
        if (cancelled) {
            return;
        }
        pinger.addHost(ip).setListener(new PingListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(com.brivotra.shadowsocks.ping.PingResult res) {
                // The result arrives after run has returned, so cancellation is checked again
                // here.
                if (cancelled) {
                    return;
                }
                // The figures are copied field by field into a PingBean, the type whose getters
                // LineManager reads.
                PingBean bean = new PingBean();
                bean.setHost(res.getHost());
                bean.setDelay(res.getDelay());
                bean.setLost(res.getLost());
                bean.setSuccess(res.isSuccess());
                EventBus.getDefault().post(new PingResult(groupName, line, false, bean));
            }
        }).start();
    }
}
