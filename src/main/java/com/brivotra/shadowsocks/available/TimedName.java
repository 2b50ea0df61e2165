/*
 * Plain mutable pair of a name and a millisecond value, with no logic.
 */
package com.brivotra.shadowsocks.available;

/**
 * 带耗时节点名字
 */
public class TimedName {

    public String name;
    public long timeMillis;

    public TimedName(String name, long timeMillis) {
        this.name = name;
        this.timeMillis = timeMillis;
    }
}
