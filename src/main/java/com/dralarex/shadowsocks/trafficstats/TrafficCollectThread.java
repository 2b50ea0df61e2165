/*
 * Turns cumulative upload and download byte totals into periodic speed statistics and stores them
 * as JSON in shared preferences. setConnect(true) schedules run on a private HandlerThread every
 * 30 seconds. Each tick turns the growth of the totals since the last tick into bytes per second
 * and keeps the ten largest samples per direction in ascending lists. Every 300 seconds it saves a
 * report with peak, median, totals in MB and elapsed time. updateTrafficStats feeds the totals,
 * setConnect(false) saves a last report and clears state, and getUploadInfo reads the saved report
 * back.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.os.Handler;
import android.os.HandlerThread;

import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.TimeUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.FobSs;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficCollectThread implements Runnable {

    public static final String BANDWIDTH_KEY = "bandwidth_key";

    /**
     * Serves both as the speed divisor in seconds and, times 1000, as the delay between ticks in
     * milliseconds.
     */
    private static final int TIMESPACE = 30;//统计时间间隔（s）

    /**
     * Both lists stay sorted ascending, so index 0 is the smallest kept sample and the last index
     * is the peak.
     */
    private List<Long> txSpeedList = new ArrayList<>();//保存速度最高的10次上传下载速度数据
    private List<Long> rxSpeedList = new ArrayList<>();

    private long rxSpeed = 0;
    private long txSpeed = 0;
    private long duration = 0;

    private String mServerIp;
    private boolean isConnect = false;

    private HandlerThread mHandlerThread = new HandlerThread("TrafficCollect");
    private Handler mHandler;

    private long curTxTotal = 0;
    private long lstTxTotal = 0;
    private long curRxTotal = 0;
    private long lstRxTotal = 0;

    /**
     * Starting the HandlerThread here means every scheduled run executes on that one looper
     * thread.
     */
    public TrafficCollectThread() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The first ten samples are all kept. After that a sample only replaces the current minimum if
     * it is larger; with [1..10] a new 5 evicts 1, while a new 0 is dropped. The two directions
     * are judged separately.
     */
    private void addNetSpeed(Long rxSpeed, Long txSpeed) {
        if (rxSpeedList.size() < 10) {
            rxSpeedList.add(rxSpeed);
            txSpeedList.add(txSpeed);
            if (rxSpeedList.size() > 1) {
                Collections.sort(rxSpeedList); // 按照升序排序
                Collections.sort(txSpeedList); // 按照升序排序
            }
        } else {
            //获取speedList中最小值
            if (rxSpeedList.get(0) < rxSpeed) {
                rxSpeedList.remove(0);
                rxSpeedList.add(rxSpeed);
                Collections.sort(rxSpeedList); // 按照升序排序
            }

            if (txSpeedList.get(0) < txSpeed) {
                txSpeedList.remove(0);
                txSpeedList.add(txSpeed);
                Collections.sort(txSpeedList); // 按照升序排序
            }
        }
    }

    /**
     * The integer division happens before the multiply: 1500 B/s gives 1500/1024 = 1, then 8 kbps;
     * anything under 1024 B/s reports "0".
     */
    private String byteTransToKbps(long byteSpeed) {
        return String.valueOf(byteSpeed / 1024 * 8);
    }

    /**
     * 移除数据
     */
    private void clear() {
        rxSpeedList.clear();
        txSpeedList.clear();

        curRxTotal = 0;
        curTxTotal = 0;
        lstRxTotal = 0;
        lstTxTotal = 0;
        duration = 0;
    }

    /**
     * 实时处理上传下载流量信息
     */
    private void dealTrafficStatsData() {
        // Average over the interval: totals going from 3,072,000 to 6,144,000 give 3,072,000 / 30
        // = 102,400 B/s.
        txSpeed = (curTxTotal - lstTxTotal) / TIMESPACE;
        rxSpeed = (curRxTotal - lstRxTotal) / TIMESPACE;
        addNetSpeed(rxSpeed, txSpeed);

        // The current totals become the baseline for the next tick; once non-zero, they also arm
        // the zero-peak checks in saveTrafficStatsInfo.
        lstTxTotal = curTxTotal;
        lstRxTotal = curRxTotal;
    }

    /**
     * 计算中位数数据
     * @param curSpeedList
     */
    private long getMedianNum(List<Long> curSpeedList) {
        if (CollectionUtils.isEmpty(curSpeedList)) {
            return 0;
        }

        // Full lists of ten are already sorted by addNetSpeed. Example: [2,4,6,8] gives (4+6)/2 =
        // 5, and [3,5,9] gives index 1, so 5.
        if (curSpeedList.size() < 10) {
            Collections.sort(curSpeedList); // 按照升序排序
        }

        long ret = 0;
        int size = curSpeedList.size();
        if (size % 2 == 1) {
            ret = curSpeedList.get((size - 1) / 2);
        } else {
            ret = (curSpeedList.get(size / 2 - 1) + curSpeedList.get(size / 2)) / 2;
        }
        return ret;
    }

    /**
     * 记录流量统计信息
     */
    private void saveTrafficStatsInfo() {
        // Nothing to report before the first tick has recorded a sample.
        if (0 == rxSpeedList.size() || 0 == txSpeedList.size()) {
            return;
        }

        // A zero peak after traffic has been seen means every kept sample is zero, so no report is
        // written and any stored one is kept.
        if (0 != lstTxTotal && 0 == txSpeedList.get(txSpeedList.size() - 1)) {
            return;
        }

        if (0 != lstRxTotal && 0 == rxSpeedList.get(rxSpeedList.size() - 1)) {
            return;
        }

        TrafficUploadInfo trafficUpload = new TrafficUploadInfo();
        trafficUpload.setServerIP(mServerIp);
        trafficUpload.setTopUpload(byteTransToKbps(txSpeedList.get(txSpeedList.size() - 1)));
        trafficUpload.setMedianUpload(byteTransToKbps(getMedianNum(txSpeedList)));
        trafficUpload.setTopDownload(byteTransToKbps(rxSpeedList.get(rxSpeedList.size() - 1)));
        trafficUpload.setMedianDownload(byteTransToKbps(getMedianNum(rxSpeedList)));

        trafficUpload.setUploadTotal(getNetFileSize(lstTxTotal));
        trafficUpload.setDownloadTotal(getNetFileSize(lstRxTotal));

        // Corrected time in milliseconds, stored as whole seconds.
        trafficUpload.setLogTime(String.valueOf(TimeUtils.getCorrectedTime() / 1000));//上传时间点
        trafficUpload.setDuration(String.valueOf(duration)); // 时长

        LogUtils.i("saveTrafficStatsInfo => " + trafficUpload.toString());
        SharedPrefsUtil.put(FobSs.sContext, BANDWIDTH_KEY, JsonUtils.toJsonString(trafficUpload));

        if (!isConnect) { //断开以后数据会移除，在上报的时候要置空，准备下一次收集
            clear();
        }
    }

    /**
     * 将流量转成MB
     * @param flow
     * @return
     */
    public String getNetFileSize(long flow) {
        // Bytes to MB rounded half-up to two places: 1,572,864 gives "1.5" and 5,000,000 gives
        // "4.77".
        BigDecimal bigDecimal =  new BigDecimal((float) (flow / (double)(1024 * 1024)));
        return String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    @Override
    public void run() {
        LogUtils.i("TrafficCollectThread run isConnect = " + isConnect);
        if (isConnect) {
            dealTrafficStatsData();

            duration += TIMESPACE;
            // With 30-second steps this is true only at 300, 600, 900 seconds and so on.
            if (duration >= 100 && duration % 100 == 0) {
                if (isConnect) {//主动断开不执行
                    saveTrafficStatsInfo();
                }
            }

            // The chain only keeps going while connected; a tick still pending after a disconnect
            // sees isConnect false and stops.
            mHandler.postDelayed(this, TIMESPACE * 1000);
        }
    }

    public void setConnect(boolean connect, String ip) {
        isConnect = connect;
        if (!connect) {
            saveTrafficStatsInfo();
            clear();
        } else {
            this.mServerIp = ip;
            // Empties the stored report so that getUploadInfo only sees data from this session.
            SharedPrefsUtil.put(FobSs.sContext, BANDWIDTH_KEY, "");
            // Drops any pending tick so that a repeated connect does not run two chains of ticks.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, TIMESPACE * 1000);
        }
    }

    public void updateTrafficStats(long txTotal, long rxTotal) {
        // Totals only move upward, so a smaller or repeated value is ignored and the speeds
        // derived from them are never negative.
        if (curTxTotal != txTotal && txTotal > curTxTotal) {
            this.curTxTotal = txTotal;
        }
        if (curRxTotal != rxTotal && rxTotal > curRxTotal) {
            this.curRxTotal = rxTotal;
        }
    }

    public TrafficUploadInfo getUploadInfo() {
        String trafficUpload = (String) SharedPrefsUtil.getValue(FobSs.sContext, BANDWIDTH_KEY, "");
        LogUtils.i("trafficUpload = " + trafficUpload);
        return JsonUtils.fromJson(trafficUpload, TrafficUploadInfo.class);
    }
}
