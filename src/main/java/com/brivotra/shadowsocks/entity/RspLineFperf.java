/*
 * Holds TestLine results, each with ip, port, host, duration, proto and location, and reports
 * CACHE_MEMERY as its cache type. getAllDuration adds up the durations.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.util.CollectionUtils;

import java.util.List;

public class RspLineFperf extends RspBase {

    public List<TestLine> testLines;

    /**
     * 获取总耗时
     */
    public int getAllDuration() {
        // A null or empty list gives 0, and durations of 120 and 80 give 200.
        int duration = 0;
        if (CollectionUtils.isNotEmpty(testLines)) {
            for (TestLine line : testLines) {
                duration += line.duration;
            }
        }
        return duration;
    }

    @Override
    public Integer getCacheType() {
        return CACHE_MEMERY;
    }

    /**
     * Static nested class, so entries can be created without an RspLineFperf instance.
     */
    public static class TestLine {
        public String ip;
        public int port;
        public String host;
        public int duration;
        public int proto;
        public String location;

        @Override
        public String toString() {
            return "TestLine{" +
                    "ip='" + ip + '\'' +
                    ", port=" + port +
                    ", host='" + host + '\'' +
                    ", duration=" + duration +
                    ", proto=" + proto +
                    ", location='" + location + '\'' +
                    '}';
        }
    }

}
