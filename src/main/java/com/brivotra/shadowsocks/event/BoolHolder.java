/*
 * Wraps one mutable public boolean, which the no-arg constructor leaves false.
 */
package com.brivotra.shadowsocks.event;

public class BoolHolder {
    public boolean value;

    public BoolHolder() {
    }

    public BoolHolder(boolean value) {
        this.value = value;
    }
}
