/*
 * Answers whether the app may write shared storage: below Android M the permission is granted at
 * install, so true is returned without checking, and from M on the runtime grant state is queried
 * through the application context.
 */
package com.tordevio.core.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tordevio.core.FobApp;

public class PermissionUtils {

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasWriteStoragePermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(
                FobApp.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }
}
