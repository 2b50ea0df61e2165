/*
 * Uploads one bandwidth record per call under the log name client_bandwidth, merging
 * SlsLogUploader's common fields with values from a TrafficStatsInfo.
 */
package com.brivotra.shadowsocks.logupload;

import com.brivotra.shadowsocks.entity.TrafficStatsInfo;

import java.util.HashMap;
import java.util.Map;

public class TrafficReporter {
    private static volatile TrafficReporter instance;
    /**
     * Reused by every call and never cleared, so a key from an earlier call stays until
     * overwritten.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Double-checked locking on a volatile field.
     */
    public static TrafficReporter getInstance() {
        if (instance == null) {
            synchronized (TrafficReporter.class) {
                if (instance == null) {
                    instance = new TrafficReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Null input sends nothing; otherwise common fields go in first, then the ten traffic values
     * overwrite any same-named keys before upload.
     */
    public void reportTraffic(TrafficStatsInfo trafficStatsInfo) {
        if (trafficStatsInfo == null) {
            return;
        }
        params.putAll(SlsLogUploader.getInstance().buildCommonParams());
        params.put("clientIP", trafficStatsInfo.getClientIP());
        params.put("serverIP", trafficStatsInfo.getServerIP());
        params.put("topUpload", trafficStatsInfo.getTopUpload());
        params.put("medianUpload", trafficStatsInfo.getMedianUpload());
        params.put("topDownload", trafficStatsInfo.getTopDownload());
        params.put("medianDownload", trafficStatsInfo.getMedianDownload());
        params.put("uploadTotal", trafficStatsInfo.getUploadTotal());
        params.put("downloadTotal", trafficStatsInfo.getDownloadTotal());
        params.put("logTime", trafficStatsInfo.getLogTime());
        params.put("duration", trafficStatsInfo.getDuration());
        SlsLogUploader.getInstance().uploadLogWithName(params, "client_bandwidth");
    }
}
