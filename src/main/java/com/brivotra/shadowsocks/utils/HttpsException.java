/*
 * Checked Throwable that carries only a message; a catch (Exception) block does not catch it.
 */
package com.brivotra.shadowsocks.utils;

public class HttpsException extends Throwable {
    public HttpsException(String msg){
        super(msg);
    }
}
