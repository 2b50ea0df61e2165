/*
 * Wraps one public, mutable String name passed to the constructor.
 */
package com.brivotra.shadowsocks.event;

public class NameHolder {
    public String name;
    public NameHolder(String name) {
        this.name = name;
    }
}
