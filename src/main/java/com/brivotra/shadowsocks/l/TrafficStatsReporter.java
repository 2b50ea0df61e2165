/*
 * Collects per-connection byte counters into ten-second speed samples on its own thread and saves
 * a summary for later upload. updateTraffic feeds the cumulative byte counts, run wakes every ten
 * seconds while connected to turn the growth into a speed sample, and report turns the top and
 * median samples into kbps plus MB totals, stored as JSON under BANDWIDTH_KEY. setConnected drives
 * the cycle: going down saves a final summary and clears state, coming up sends any saved summary
 * through TrafficReporter and empties the key.
 */
package com.brivotra.shadowsocks.l;

import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspIp;
import com.brivotra.shadowsocks.entity.TrafficStatsInfo;
import com.brivotra.shadowsocks.logupload.TrafficReporter;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Samples the traffic of the current connection and stores bandwidth statistics for reporting.
 */

public class TrafficStatsReporter extends Thread {

    public static final String BANDWIDTH_KEY = "bandwidth_key";

    private long uploadSpeed = 0;
    private long downloadSpeed = 0;
    /**
     * Each list holds at most MAX_SAMPLES speeds in bytes per second, kept in ascending order so
     * index 0 is the lowest and the last index the highest.
     */
    private List<Long> downloadSamples, uploadSamples;
    private static final int MAX_SAMPLES = 10;

    /**
     * Seconds connected since the last reset, advanced by 10 per sample.
     */
    private long duration = 0;
    private volatile boolean running = true;
    private volatile boolean connected = false;

    /**
     * the uplink traffic of current connection, 当前连接累计上传字节数
     */
    private long uploadBytes = 0;

    /**
     * the downlink traffic of current connection 当前连接累计下载字节数
     */
    private long downloadBytes = 0;

    /**
     * Byte counts at the previous sample; the difference to the current counts gives the traffic
     * of the last interval.
     */
    private long lastUploadBytes = 0;
    private long lastDownloadBytes = 0;

    /**
     * server ip
     */
    private String serverIp;

    public TrafficStatsReporter() {

        // sampling data
        downloadSamples = new ArrayList<>();
        uploadSamples = new ArrayList<>();
    }

    /**
     * Keeps the highest MAX_SAMPLES speeds: while filling, every value is added; once full, a new
     * value replaces the lowest only if larger, so after more than ten samples the lists hold the
     * top ten rather than the latest ten. The two lists are trimmed independently of each other.
     */
    private void addSample(Long down, Long up) {
        if(downloadSamples.size() < MAX_SAMPLES) { // fill samples
            // fill the samples
            downloadSamples.add(down);
            uploadSamples.add(up);

            if(downloadSamples.size() > 1) {
                // sort list
                Collections.sort(downloadSamples);
                Collections.sort(uploadSamples);
            }
        } else { // replace lowest sample
            if(downloadSamples.get(0) < down) {
                downloadSamples.remove(0);
                downloadSamples.add(down);
                Collections.sort(downloadSamples);
            }

            if(uploadSamples.get(0) < up) {
                uploadSamples.remove(0);
                uploadSamples.add(up);
                Collections.sort(uploadSamples);
            }
        }
    }

    private String toKbps(long Bps) {
        // Integer division drops the remainder before multiplying, e.g. 3000 B/s gives 2 * 8 = 16,
        // and anything under 1024 B/s gives 0.
        return String.valueOf((Bps / 1024) * 8);
    }

    /**
     * reset all statistics info
     */
    private void reset() {
        downloadSamples.clear();
        uploadSamples.clear();
        uploadBytes = 0;
        downloadBytes = 0;
        lastUploadBytes = 0;
        lastDownloadBytes = 0;
        duration = 0;
    }

    private void sampleSpeed() {
        // Divides by 10 because run calls this once per ten-second sleep; e.g. 51200 new bytes
        // give 5120 B/s.
        uploadSpeed = (uploadBytes - lastUploadBytes) / 10;
        downloadSpeed = (downloadBytes - lastDownloadBytes) / 10;
        addSample(downloadSpeed, uploadSpeed);
        lastUploadBytes = uploadBytes;
        lastDownloadBytes = downloadBytes;
    }

    /**
     * calculate median
     *
     * @param list sample list
     * @return median
     */
    private long median(List<Long> list) {
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }

        // Full lists are already sorted by addSample; shorter ones are sorted again here.
        if (list.size() < MAX_SAMPLES) {
            Collections.sort(list);
        }

        long result;

        if (list.size() % 2 == 1) {
            result = list.get((list.size() - 1) / 2);
        } else {
            // Even sizes average the two middle values, e.g. [2, 4, 6, 8] gives (4 + 6) / 2 = 5.
            result = (list.get(list.size() / 2 - 1) + list.get(list.size() / 2)) / 2;
        }
        return result;
    }

    /**
     * format bytes
     *
     * @param bytes bytes
     * @return megabytes rounded to two decimals
     */
    public String formatMb(long bytes) {
        // Converts to MiB and rounds half up to two decimals; e.g. 1572864 bytes give 1.5.
        return String.valueOf(new BigDecimal((float) (bytes / (1024.0 * 1024.0))).
                setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 保存流量数据以便上报
     */
    public void report() {
        // Skips saving when no samples exist, or when bytes were counted but the largest sample in
        // that direction is zero.
        if (downloadSamples.size() == 0 || uploadSamples.size() == 0
                || (lastUploadBytes != 0 && uploadSamples.get(uploadSamples.size() - 1) == 0)
                || (lastDownloadBytes != 0 && downloadSamples.get(downloadSamples.size() - 1) == 0)) {
            return;
        }

        TrafficStatsInfo statsInfo = new TrafficStatsInfo();

        // ip info
        RspIp ipInfo = (RspIp) RspBase.getCache(RspIp.class);
        statsInfo.setClientIP((ipInfo != null && !TextUtils.isEmpty(ipInfo.getIp())) ? ipInfo.getIp() : "");
        statsInfo.setServerIP(serverIp);
        statsInfo.setTopUpload(toKbps(uploadSamples.get(uploadSamples.size() - 1)));
        statsInfo.setMedianUpload(toKbps(median(uploadSamples)));
        statsInfo.setTopDownload(toKbps(downloadSamples.get(downloadSamples.size() - 1)));
        statsInfo.setMedianDownload(toKbps(median(downloadSamples)));
        // Totals use the counts from the last sample, so bytes arriving after it are not included.
        statsInfo.setUploadTotal(formatMb(lastUploadBytes));
        statsInfo.setDownloadTotal(formatMb(lastDownloadBytes));
        statsInfo.setLogTime(String.valueOf(TimeUtils.currentTimeMillis() / 1000));
        statsInfo.setDuration(String.valueOf(duration));
        PrefsUtils.putValue(BaseApp.getAppContext(), BANDWIDTH_KEY, AppApi.gson.toJson(statsInfo));

        // Only a disconnect clears the state, so the periodic saves during a connection keep
        // accumulating samples and duration.
        if (!connected) {
            reset();
        }
    }

    /**
     * 设置上报线程是否继续运行
     *
     * @param active 是否继续运行
     */
    public void setActive(boolean active) {
        running = active;
    }

    public void setConnected(boolean connectState) {
        this.connected = connectState;
        if (!connectState) {
            report();
        } else {
            // A summary saved by an earlier disconnect is sent once the next connection is up,
            // then the key is emptied so the same summary is not sent twice.
            String statsInfoStr = (String) PrefsUtils.getValue(BaseApp.getAppContext(), BANDWIDTH_KEY, "");
            TrafficStatsInfo statsInfo = AppApi.gson.fromJson(statsInfoStr, TrafficStatsInfo.class);
            if (statsInfo != null) {

                // 上报流量统计的数据
                LogUtils.e("上传的流量数据", AppApi.gson.toJson(statsInfo));
                TrafficReporter.getInstance().reportTraffic(statsInfo);
                PrefsUtils.putValue(BaseApp.getAppContext(), BANDWIDTH_KEY, "");
            }
        }
    }

    /**
     * 设置服务器 ip
     *
     * @param serverIp 服务器 ip 地址
     */
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    @Override
    public void run() {
        while (running) {
            if (connected) {
                try {
                    // 10 seconds interval
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sampleSpeed();
                duration += 10;
                // Saves a summary every 300 seconds, i.e. every thirtieth sample, and only while
                // still connected.
                if (duration >= 5 * 60 && duration % (5 * 60) == 0 && connected) {

                    // 保存统计数据
                    report();
                }
            }
        }
    }

    /**
     * Counters only move upward: values lower than the current ones are ignored until they exceed
     * them.
     */
    public void updateTraffic(final long upload, final long download) {

        if (uploadBytes != upload) {
            if (upload > uploadBytes) {
                uploadBytes = upload;
            }
        }
        if (downloadBytes != download) {
            if (download > downloadBytes) {
                downloadBytes = download;
            }
        }
    }
}
