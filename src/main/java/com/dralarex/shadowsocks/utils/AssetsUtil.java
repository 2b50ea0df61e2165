/*
 * Copies a bundled asset into the data directory so native helpers can read it from a real file
 * path.
 */
package com.dralarex.shadowsocks.utils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.FobSs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {
    /**
     * Copies assets/assetName to Constants.Path.BASE/destFileName, replacing what is there.
     */
    public static void copyAsset(String assetName, String destFileName) {
        // FobSs's context is preferred; the app context is the fallback before FobSs has one.
        android.content.Context context = FobSs.sContext != null ? FobSs.sContext : FobApp.getAppContext();
        // If the asset cannot be opened, the exception comes before the output file is created, so
        // an existing file is left untouched.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(Constants.Path.BASE + "/" + destFileName)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Failures are only logged; callers get no signal that the copy did not happen.
            LogUtils.e("copyAsset " + assetName + " => " + e);
        }
    }
}
