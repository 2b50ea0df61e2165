/*
 * Lazily created singleton that turns each line's test figures into one record in the
 * "client_line_log" store, with the shared device and user fields. It sends through
 * SlsLogUploader, so records are dropped while that is unconfigured.
 */
package com.brivotra.shadowsocks.logupload;

import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one record per line with its ping and availability figures, once per process.
 */
public class LineLogUploader {
    private static volatile LineLogUploader instance;
    /**
     * Set on the first call that gets a non-null list, even an empty one, so later calls send
     * nothing.
     */
    private boolean uploaded;

    public static LineLogUploader getInstance() {
        if (instance == null) {
            synchronized (LineLogUploader.class) {
                if (instance == null) {
                    instance = new LineLogUploader();
                }
            }
        }
        return instance;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void uploadLines(List<LineInfo> lines) {
        if (uploaded || lines == null) {
            return;
        }
        // The flag is set before the loop, so a repeat call during sending returns at once.
        uploaded = true;
        // The common fields are built once for the whole batch; each record copies them, so one
        // line's fields never reach the next record.
        Map<String, String> common = SlsLogUploader.getInstance().buildCommonParams();
        for (LineInfo line : lines) {
            Map<String, String> record = new HashMap<>(common);
            record.put("lineId", String.valueOf(line.id));
            record.put("lineName", line.name);
            record.put("serverIp", line.ipaddr);
            record.put("lost", String.valueOf(line.lost));
            record.put("avgRtt", String.valueOf(line.avgRttMs));
            // pingSuccess is sent as "1" or "0", while available is sent as its own string form.
            record.put("pingSuccess", line.pingSuccess ? "1" : "0");
            record.put("available", String.valueOf(line.available));
            SlsLogUploader.getInstance().uploadLogWithName(record, "client_line_log");
        }
    }
}
