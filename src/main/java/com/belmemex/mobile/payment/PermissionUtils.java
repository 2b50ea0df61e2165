/*
 * Runtime-permission helpers for API 23 and later, where the only permission checked is
 * WRITE_EXTERNAL_STORAGE. Each request method returns true when the caller may go on and false
 * when it has just shown an explanation dialog. The system request itself happens only after the
 * user taps that dialog's confirm button, and its result comes back to the activity under
 * PERMISSION_REQUEST_CODE. requestPermissionsWithDialog keeps two preference counters, so its
 * prompt is skipped for the first calls and shown at most once; the rationale and storage variants
 * ask on every call while the permission is missing.
 */
package com.belmemex.mobile.payment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.utils.DialogUtils;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Passed with every system permission request here, so the activity's permission-result
     * callback can match on it.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x00000400;

    @TargetApi(23)
    public static boolean requestPermissionsWithDialog(final Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        // Counts how often this dialog has been shown; from 1 upward this method always returns
        // true.
        Integer grantTime = (Integer) PrefsUtils.getValue(BaseApp.getAppContext2(), "grantTime", 0);

        if (grantTime >= 1) {
            return true;
        }

        // the first connections pass without asking
        Integer connectTime = (Integer) PrefsUtils.getValue(BaseApp.getAppContext2(), "connectTime", 0);
        // Trace: a stored 0 becomes 1 and returns true, 1 becomes 2 and returns true, and the
        // third call, reading 2, goes on to the permission check.
        if (connectTime < 2) {
            connectTime++;
            PrefsUtils.putValue(BaseApp.getAppContext2(), "connectTime", connectTime);
            return true;
        }
        final List<String> missing = getMissingPermissions(activity);

        if (missing.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            //设置title
            builder.setTitle(R.string.permission_title);
            //设置信息
            builder.setMessage(R.string.permission_message );
            // The dialog has only a confirm button; closing it any other way requests nothing.
            builder.setPositiveButton(R.string.update_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String[] array = new String[missing.size()];
                            missing.toArray(array);
                            activity.requestPermissions(array, PERMISSION_REQUEST_CODE);
                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
            // Counted when shown, not when granted, so the dialog never appears again whatever the
            // user chose.
            grantTime++;
            PrefsUtils.putValue(BaseApp.getAppContext2(), "grantTime", grantTime);
            return false;
        }

        return true;
    }

    @TargetApi(23)
    public static boolean requestPermissionsWithRationale(final Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        final List<String> missing = getMissingPermissions(activity);

        if (missing.size() > 0) {
            DialogUtils.showCancelableDialog(
                    activity,
                    activity.getString(R.string.permission_title),
                    activity.getString(R.string.permission_message) ,
                    true,
                    true,
                    activity.getString(R.string.update_confirm),
                    new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            int size = missing.size();
                            String[] array = new String[size];
                            missing.toArray(array);
                            try {
                                LogUtils.e("robin requestPermissions " + size);
                                // A failure from the request is caught and printed, and the dialog
                                // is dismissed either way.
                                ActivityCompat.requestPermissions(activity, array,
                                        PERMISSION_REQUEST_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
            return false;
        }
        return true;
    }

    @TargetApi(23)
    public static boolean ensureStoragePermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (!hasStoragePermission(activity)) {
            DialogUtils.showCancelableDialog(activity,
                    activity.getString(R.string.permission_title),
                    activity.getString(R.string.permission_message),
                    true,
                    true,
                    activity.getString(R.string.update_confirm),
                    new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                requestStoragePermission(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
            return false;
        }
        return true;
    }

    public static boolean hasStoragePermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public static List<String> getMissingPermissions(final Activity activity) {
        final List<String> missing = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= 23) {
            // check all required dynamic permissions
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                LogUtils.e("robin WRITE_EXTERNAL_STORAGE");
            }
        }
        return missing;
    }

    public static boolean hasMissingPermissions(final Activity activity) {
        if (getMissingPermissions(activity).size() > 0) {
            return true;
        }
        return false;
    }

    public static void requestStoragePermission(final Activity activity) {
        // ActivityCompat handles versions below 23 itself, so no SDK check is made here.
        String[] array = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, array, PERMISSION_REQUEST_CODE);
    }
}
