/*
 * Strips anything between < and > and then trims, so " <b>Bad</b> code" becomes "Bad code".
 */
package com.tordevio.core.util;

public class TextSanitizer {

    /** Error text fit to show: markup tags removed, trimmed, never null. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("<[^>]*>", "").trim();
    }
}
