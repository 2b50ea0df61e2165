/*
 * Loads the native "system" library when the class initializes and exposes its four native
 * functions as static methods.
 */
package com.dralarex.shadowsocks;

public class System {
    static {
        java.lang.System.loadLibrary("system");
    }

    public static native int exec(String cmd);
    public static native int sendfd(int tun_fd, String path);
    public static native String getABI();

    public static native void jniclose(int fd);
}
