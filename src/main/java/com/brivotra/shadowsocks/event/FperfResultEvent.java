/*
 * Event that carries a result flag and an int value.
 */
package com.brivotra.shadowsocks.event;

/**
 * Carries a flag and an int; the one-argument form leaves value at 0.
 */
public class FperfResultEvent {
    public boolean flag;
    public int value;

    public FperfResultEvent(boolean flag, int value) {
        this.flag = flag;
        this.value = value;
    }

    public FperfResultEvent(boolean flag) {
        this.flag = flag;
    }

    /**
     * Field-less nested event; subscribers tell it apart only by its class.
     */
    public static class BoostChanged {
    }
}
