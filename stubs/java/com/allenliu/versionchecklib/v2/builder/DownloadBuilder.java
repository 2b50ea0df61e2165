package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the version-check library. executeMission really GETs the request URL on a worker
 * thread and hands the body to the listener on the main thread; if the listener returns UIData,
 * the (custom) update dialog is shown. The APK download and install end is a plain stand-in: the
 * commit button only logs the download URL.
 */
public class DownloadBuilder {
    private static final String TAG = "VersionChecker";
    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private ForceUpdateListener forceUpdateListener;
    private CustomVersionDialogListener customVersionDialogListener;
    private NotificationBuilder notificationBuilder;
    private String startedDownloadUrl;
    private Dialog dialog;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = listener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        this.forceUpdateListener = listener;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    /**
     * The builder is stored but never read: no download runs here, so no download notification
     * appears, whereas the library shows download progress in a notification built from it.
     */
    public DownloadBuilder setNotificationBuilder(NotificationBuilder builder) {
        this.notificationBuilder = builder;
        return this;
    }

    public void executeMission(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            String error = null;
            try {
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS).build();
                try (Response response = client.newCall(new Request.Builder().url(requestUrl).get().build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    } else {
                        error = "http " + response.code();
                    }
                }
            } catch (Exception e) {
                error = e.toString();
            }
            final String result = body;
            final String failure = error;
            main.post(() -> {
                if (failure != null) {
                    requestVersionListener.onRequestVersionFailure(failure);
                    return;
                }
                UIData uiData = requestVersionListener.onRequestVersionSuccess(this, result);
                if (uiData != null) {
                    showVersionDialog(context, uiData);
                }
            });
        }, "version-check").start();
    }

    private void showVersionDialog(Context context, final UIData uiData) {
        if (customVersionDialogListener != null) {
            dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        } else {
            dialog = new AlertDialog.Builder(context).setTitle(uiData.getTitle()).setMessage(uiData.getContent())
                    .setPositiveButton(android.R.string.ok, (d, w) -> startDownload(uiData)).create();
        }
        int commitId = context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", context.getPackageName());
        View commit = commitId == 0 ? null : dialog.findViewById(commitId);
        if (commit != null) {
            commit.setOnClickListener(v -> {
                dialog.dismiss();
                startDownload(uiData);
            });
        }
        dialog.setOnDismissListener(d -> {
            if (startedDownloadUrl == null && forceUpdateListener != null) {
                forceUpdateListener.onShouldForceUpdate();
            }
        });
        dialog.show();
    }

    private void startDownload(UIData uiData) {
        startedDownloadUrl = uiData.getDownloadUrl();
        Log.i(TAG, "download requested: " + startedDownloadUrl);
    }
}
