/*
 * Pings a list of hosts with the system ping command, at most five at a time, and reports each
 * outcome to a PingListener. pingNext() picks unpinged hosts through nextHost() and hands each one
 * to the shared executor. On a worker thread, runPing() runs the command, parses delay and loss
 * from its output and posts a PingResult to the handler. The handler runs on the thread that
 * created the object; it updates the finished list and the running count, then either ends the run
 * or launches the next host. Host setters are ignored during a run, and start() resets progress
 * but keeps the host list.
 */
package com.brivotra.shadowsocks.ping;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.tordevio.core.prefs.executor.impl.ExecutorFactory;
import com.brivotra.shadowsocks.logupload.ExceptionReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PingTask {
    private List<String> hosts = new ArrayList<>();
    /**
     * Upper bound on pings in flight; pingNext stops launching once runningCount reaches it.
     */
    private static final int MAX_CONCURRENT = 5;
    private int runningCount = 0;
    private PingListener listener;
    private boolean isRunning = false;
    /**
     * Hosts already launched in this run; nextHost uses this list to skip repeats.
     */
    private List<String> pinged = new ArrayList<>();
    /**
     * Hosts whose result has arrived, with one entry per result message.
     */
    private List<String> finished = new ArrayList<>();
    private static volatile PingTask instance;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object, and that thread needs a looper. All counters and lists are changed on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PingResult e = (PingResult) msg.obj;
            if (listener != null) {
                listener.onResult(e);
            }
            // Each result adds one entry. With hosts [a, b, a], only a and b are pinged, and the
            // run ends after their two results.
            finished.add(e.getHost());
            runningCount--;

            // Completion compares against the distinct hosts, since duplicates are pinged once.
            if (new HashSet<>(hosts).size() == finished.size()) {
                if (listener != null) {
                    listener.onFinish();
                }
                isRunning = false;

            } else {
                // A slot has just been freed, so another unpinged host can start.
                pingNext();
            }
        }
    };

    public PingTask() {

    }

    private float parsePacketLoss(String pingResult) {
        String[] lines = pingResult.split("\n");
        float packetLoss = 0.0f;
        for (String line : lines) {
            if (line.contains("packet loss")) {
                String packetLossStr = line.substring(line.indexOf("received") + 10, line.indexOf("%") + 1).trim().replace("%", "").trim();
                packetLoss = Float.valueOf(packetLossStr);
                break;
            }
        }
        return packetLoss;
    }

    /**
     * Returns the first host not yet in pinged and records it there. It returns an empty string
     * when the list is empty or every host has been launched, which tells pingNext to stop.
     * Duplicates are skipped because their first copy is already in pinged.
     */
    private String nextHost() {
        if (hosts.size() == 0) {
            return "";
        }
        String str = "";
        if (pinged.size() == 0) {
            pinged.add(hosts.get(0));
            return hosts.get(0);
        } else {
            for (int i = 0; i < hosts.size(); i++) {
                boolean bool = false;
                for (int j = 0; j < pinged.size(); j++) {
                    if (hosts.get(i).equals(pinged.get(j))) {
                        bool = true;
                    }
                }
                if (!bool) {
                    str = hosts.get(i);
                    pinged.add(hosts.get(i));
                    break;
                }
            }
        }
        return str;
    }

    private float parseAverageTime(String pingResult) {
        String[] lines = pingResult.split("\n");
        float aver = 0.0f;
        for (String line : lines) {
            if (line.contains("time=")) {
                String temp = line.substring(line.indexOf("time=") + 5).replace("ms", "").trim();
                aver = aver + Float.valueOf(temp);
            }
        }
        return aver / 4.0f;
    }

    /**
     * Reads the average from the rtt summary. For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms",
     * the text after "= " is split on "/" and index 1 gives 12.3. Returns 0 when there is no
     * summary or parsing fails.
     */
    private float parseDelay(String pingStr) {
        float delay = 0.0F;
        try {
            if (pingStr.contains("rtt")) {
                String rttStr = pingStr.substring(pingStr.indexOf("rtt"));
                String avgStr = rttStr.substring(rttStr.indexOf("=") + 2);
                delay = Float.parseFloat(avgStr.split("/")[1]);
            }
        } catch (Exception e) {
            LogUtils.w("parseDelayFromPing = > " + e + " | pingStr = " + pingStr);
        }
        return delay;
    }

    /**
     * Takes the line after the one containing statistics, splits it on ", " and parses the number
     * before "%" in the packet-loss piece. For "4 packets transmitted, 3 received, 25% packet
     * loss, time 603ms" it returns 25. Returns 0 when the piece is absent or cannot be parsed.
     */
    private float parseLoss(String pingStr) {
        float loss = 0.0F;
        try {
            if (pingStr.contains("statistics")) {
                String statisticsStr = pingStr.substring(pingStr.indexOf("\n", pingStr.indexOf("statistics")) + 1);
                statisticsStr = statisticsStr.substring(0, statisticsStr.indexOf("\n"));
                for (String packageStr : statisticsStr.split(", ")) {
                    if (packageStr.contains(" packet loss")) {
                        packageStr = packageStr.substring(0, packageStr.indexOf("%"));
                        loss = Float.parseFloat(packageStr);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("parseLossFromPing = > " + e + " | pingStr = " + pingStr);
        }
        return loss;
    }

    /**
     * Runs on an executor thread and posts exactly one message on every path, so the handler's
     * running count and finished list stay in step with launched pings.
     */
    private void runPing(String host) {
        Message msg = new Message();
        final Runtime run = Runtime.getRuntime();
        Process proc = null;
        PingResult pingResult = new PingResult();
        pingResult.setHost(host);
        try {
            // The host is passed as a single argument so it cannot add further options
            String[] ping = {"ping", "-c", "4", "-i", "0.2", "-w", "0.8", host};
            proc = run.exec(ping);
            int result = proc.waitFor();
            // Only a zero exit status leads to parsing; any other status is reported as a failure
            // with 100% loss.
            if (result == 0) {
                BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                StringBuffer pingInfo = new StringBuffer();
                String line = null;
                while ((line = in.readLine()) != null) {
                    pingInfo.append(line + "\r\n");
                }
                float pingDelay = parseDelay(pingInfo.toString());
                float packetLoss = parseLoss(pingInfo.toString());

                // Unusually low delays get the raw ping output reported
                if(pingDelay < 3f && pingDelay > 0f){
                    ExceptionReporter.getInstance().reportExceptionType(pingInfo.toString(),"ping");
                }

                pingResult.setSuccess(true);
                // Fractions are dropped, so 12.3 ms becomes 12.
                pingResult.setDelay((int) pingDelay);
                pingResult.setLost((int) packetLoss);
                // The what value is 1 for success, 0 for a nonzero exit and 2 for an exception;
                // the handler reads only obj.
                msg.what = 1;
            } else {
                pingResult.setSuccess(false);
                pingResult.setDelay(0);
                pingResult.setLost(100);
                msg.what = 0;
            }
        } catch (Exception e) {
            LogUtils.w("ping ex => " + e);
            pingResult.setSuccess(false);
            pingResult.setDelay(0);
            pingResult.setLost(100);
            msg.what = 2;
        } finally {
            // The process is destroyed on every path once waitFor has returned or thrown.
            if (proc != null) {
                proc.destroy();
            }
            run.gc();
        }
        msg.obj = pingResult;
        handler.sendMessage(msg);
    }

    /**
     * Executor task that carries one host; setHost must be called before the task is submitted.
     */
    class PingRunnable extends NamedTask{
        private String host;

        public void setHost(String host){
            this.host = host;
        }

        @Override
        public void run() {
            runPing(host);
        }

        @NonNull
        @Override
        public String getName() {
            return "PingRunner";
        }
    }

    /**
     * Recurses until five pings are in flight or nextHost runs out. With seven hosts, start()
     * launches five, and each result then launches one more until none remain.
     */
    private void pingNext() {
        if (runningCount < MAX_CONCURRENT) {
            String str = nextHost();
            if (!TextUtils.isEmpty(str)) {
                PingRunnable run = new PingRunnable();
                run.setHost(str);
                runningCount++;
                ExecutorFactory.getSharedExecutor().execute(run);
                pingNext();
            }
        }
    }

    /**
     * Ignored while running. Otherwise it clears per-run progress, notifies onStart and then fills
     * the concurrency slots.
     */
    public void start() {
        if (isRunning) {
            return;
        }
        pinged.clear();
        finished.clear();
        runningCount = 0;
        if (listener != null) {
            listener.onStart();
        }
        isRunning = true;
        pingNext();
    }

    /**
     * Replaces the whole host list with this single host; an empty or null host leaves the list
     * unchanged.
     */
    public PingTask addHost(String host) {
        if (isRunning) {
            return this;
        }
        if (!TextUtils.isEmpty(host)) {
            hosts.clear();
            hosts.add(host);
        }
        return this;
    }

    /**
     * Replaces the host list with the given entries; the list must not be null.
     */
    public PingTask setHosts(List<String> hosts) {
        if (isRunning) {
            return this;
        }
        this.hosts.clear();
        this.hosts.addAll(hosts);
        return this;
    }

    /**
     * A null or empty array keeps the current hosts.
     */
    public PingTask setHosts(String[] hosts) {
        if (isRunning) {
            return this;
        }
        if (hosts != null && hosts.length > 0) {
            this.hosts.clear();
            for (String host : hosts) {
                this.hosts.add(host);
            }
        }

        return this;
    }

    /**
     * Unlike the host setters, this works during a run, and the new listener receives the later
     * results.
     */
    public PingTask setListener(PingListener listener) {
        this.listener = listener;
        return this;
    }
}
