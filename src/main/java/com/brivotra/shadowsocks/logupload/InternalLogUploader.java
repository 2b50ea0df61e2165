/*
 * Lazily created singleton that sends the app's logs through OssLogUploader under the "internal"
 * prefix.
 */
package com.brivotra.shadowsocks.logupload;

/**
 * Sends the app's own logs after a connect or login; the upload itself is OssLogUploader's.
 */
public class InternalLogUploader {
    private static volatile InternalLogUploader instance;

    public static InternalLogUploader getInstance() {
        if (instance == null) {
            synchronized (InternalLogUploader.class) {
                if (instance == null) {
                    instance = new InternalLogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * No callback is passed, so the caller never learns the result; force skips OssLogUploader's
     * once-per-process guard.
     */
    public void upload(boolean force) {
        OssLogUploader.getInstance().uploadLogs("internal", null, force);
    }
}
