/*
 * Plain code and message pair; toString prints both and wraps the message in quotes.
 */
package com.brivotra.shadowsocks.entity;

public class CheckNetInfo {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "CheckNetInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
