/*
 * Collects the outcome of a speed test against one server into a string map and uploads it through
 * SlsLogUploader under the log name client_speed_test. A lazily created singleton holds the map
 * and the start time. Callers must call start() first, which clears earlier fields and stamps the
 * clock, and then call report() when the test ends. With a result, report() records timing, bit
 * totals, bandwidth and retransmission share; without one it records the error text instead.
 */
package com.brivotra.shadowsocks.logupload;

import com.tordevio.core.util.NumberUtils;
import com.dralarex.shadowsocks.pref.Pref;
import com.brivotra.shadowsocks.entity.RspMisInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SpeedTestReporter {
    
    private static volatile SpeedTestReporter instance;
    private Map<String, String> params = new HashMap<>();
    private long startTime;

    private SpeedTestReporter() {
        
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static SpeedTestReporter getInstance() {
        if (SpeedTestReporter.instance == null) {
            synchronized (SpeedTestReporter.class) {
                if(instance == null) {
                    instance = new SpeedTestReporter();
                }
            }
        }
        return SpeedTestReporter.instance;
    }

    public void report(String ip, Pref.PrefResult success, String error) {
        params.putAll(SlsLogUploader.getInstance().buildCommonParams());
        params.put("server_ip", ip);
        // The cast binds before the division, so elapsed milliseconds are truncated to whole
        // seconds; for example, 12,345 ms becomes 12.
        params.put("costTime", String.valueOf((int)(System.currentTimeMillis() - startTime)/1000));
        if (null != success) {
            params.put("duration", String.valueOf(success.duration));
            params.put("rtt", String.valueOf(success.rtt));
            params.put("recv", String.valueOf(success.recvTotalBit));
            params.put("send", String.valueOf(success.sendTotalBit));
            params.put("bandwidth", String.valueOf(success.recvTotalBit / success.duration));
            BigDecimal bd = BigDecimal.valueOf(success.retransPercents);
            // The share is rounded half-up to four decimals before it is passed with 100 to
            // NumberUtils.multiplyText; for example, 0.012345 becomes 0.0123.
            params.put("retransPercents", NumberUtils.multiplyText(String.valueOf(bd.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()),String.valueOf(100)));
        } else {
            // The error is written only when no result is given, so each report carries either the
            // metric fields or the error.
            params.put("error", error);
        }
        params.put("nickName", RspMisInfo.getNickName());
        SlsLogUploader.getInstance().uploadLogWithName(params,"client_speed_test");
    }

    /**
     * Must run before report(): it drops the fields left from the previous report and sets the
     * reference time for costTime.
     */
    public void start() {
        params.clear();
        startTime =  System.currentTimeMillis();
    }
}
