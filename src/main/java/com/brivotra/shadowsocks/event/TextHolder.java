/*
 * Wraps one public, mutable String text given at construction.
 */
package com.brivotra.shadowsocks.event;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
