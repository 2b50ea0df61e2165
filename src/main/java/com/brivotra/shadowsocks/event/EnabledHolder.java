/*
 * Wraps one public, mutable boolean named enabled, set at construction.
 */
package com.brivotra.shadowsocks.event;

public class EnabledHolder {
    public boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
