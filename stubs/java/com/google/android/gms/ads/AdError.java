/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry). No ad
 * server is reachable here: every load answers "no fill" on the main thread, so the app goes on
 * without ads.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
