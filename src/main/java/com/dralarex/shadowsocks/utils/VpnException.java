/*
 * Carries only a message; it extends Throwable directly, not Exception.
 */
package com.dralarex.shadowsocks.utils;

public class VpnException extends Throwable {

    public VpnException(String message){
        super(message);
    }
}
