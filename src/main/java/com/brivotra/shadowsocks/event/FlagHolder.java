package com.brivotra.shadowsocks.event;

/**
 * Carries one boolean flag.
 */
public class FlagHolder {
    public boolean flag;
    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
