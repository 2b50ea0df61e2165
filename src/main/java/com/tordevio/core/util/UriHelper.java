/*
 * Converts a File into a file-scheme Uri by calling Uri.fromFile.
 */
package com.tordevio.core.util;

import android.net.Uri;

import java.io.File;

public class UriHelper {

    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }
}
