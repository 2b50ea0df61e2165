/*
 * Keeps a single lazily created instance that starts and stops traffic statistics around one
 * connection. connect resets TrafficInfo and, only when the config enables logging, starts a new
 * TrafficStatsThread and arms the shared TrafficCollectThread with the server host. disconnect
 * stops that stats thread and disarms the collector, which saves a final report. Byte totals reach
 * the collector through updateTraffic, and getUploadInfo reads back its last saved report.
 */
package com.dralarex.shadowsocks.trafficstats;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

public class FobTraffic {

    /**
     * volatile makes sure the double-checked lock in get never hands out a partly built instance.
     */
    private static volatile FobTraffic singleton;

    private FobTraffic() {
    }

    public static FobTraffic get() {
        if(singleton == null) {
            synchronized(FobTraffic.class) {
                if (singleton == null) {
                    singleton = new FobTraffic();
                }
            }
        }
        return singleton;
    }

    private TrafficCollectThread mTrafficCollectThread = new TrafficCollectThread();

    private TrafficStatsThread mStatsThread;

    public void connect(SsConfig ssConfig) {
        TrafficInfo.getInstance().reset();
        if (ssConfig.isEnableLog()) {//开启日志上报才进行处理
            mStatsThread = new TrafficStatsThread();
            mStatsThread.start();
            mTrafficCollectThread.setConnect(true, ssConfig.host); // 连接
        }
    }

    public void disconnect() {
        if (mStatsThread != null) {
            mStatsThread.stopThread();
            TrafficInfo.getInstance().reset();
        }
        if(mTrafficCollectThread != null) {
            mTrafficCollectThread.setConnect(false, "");
        }
    }

    public TrafficUploadInfo getUploadInfo() {
        return mTrafficCollectThread.getUploadInfo();
    }

    public void updateTraffic(long txTotal, long rxTotal) {
        if(mTrafficCollectThread != null) {
            mTrafficCollectThread.updateTrafficStats(txTotal, rxTotal);
        }
    }

}
