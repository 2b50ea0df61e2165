/*
 * Lazily created singleton that flushes and zips the log directory and uploads the zip to object
 * storage. initOssFromSts must succeed before any upload, because it creates the client from the
 * credentials returned by getSts("log"). release drops that client again. An upload without force
 * runs at most once per process, and only counts once a client existed when it started.
 */
package com.brivotra.shadowsocks.logupload;

import com.standin.cloudlog.CloudLogClient;
import com.tordevio.core.log.LogManager;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.LogWriter;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.RspStsInfo;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.DeviceIdUtils;

import java.io.File;

/**
 * Uploads the zipped app logs to object storage with temporary credentials from /api/1/app/sts.
 * Without force, logs go up at most once per process.
 */
public class OssLogUploader {
    private static volatile OssLogUploader instance;
    /**
     * The client stays null until getSts returns credentials, and release sets it back to null.
     */
    private CloudLogClient client;
    private boolean uploaded;

    public interface UploadCallback {
        void onResult(boolean success);
    }

    public static OssLogUploader getInstance() {
        if (instance == null) {
            synchronized (OssLogUploader.class) {
                if (instance == null) {
                    instance = new OssLogUploader();
                }
            }
        }
        return instance;
    }

    public void initOssFromSts() {
        ServerApi.getSts("log", new RequestManager.RequestCallback<RspStsInfo>() {
            @Override
            public void onSuccess(RspStsInfo rspStsInfo) {
                // A null reply or missing credentials leaves any earlier client in place.
                RspStsInfo.CredentialsEntity c = rspStsInfo == null ? null : rspStsInfo.getCredentials();
                if (c != null) {
                    client = new CloudLogClient(null, BaseApp.appFlavor, c.getAccessKeyId(), c.getAccessKeySecret());
                }
            }

            @Override
            public void onError2(RequestError error) {
                LogUtils.w("getSts error " + error);
            }
        });
    }

    public void release() {
        client = null;
    }

    public void uploadLogs(String reason, UploadCallback callback, boolean force) {
        // With force false, a second call after an upload has started returns without calling the
        // callback.
        if (!force && uploaded) {
            return;
        }
        // A local copy is taken so a release() during the queued work cannot null the client
        // mid-upload.
        final CloudLogClient c = client;
        if (c == null) {
            LogUtils.w("uploadLogs " + reason + " but no credentials");
            // Missing credentials report false and leave uploaded unset, so a later call can still
            // try.
            if (callback != null) callback.onResult(false);
            return;
        }
        uploaded = true;
        MainThreadExecutor.execute(() -> {
            // The name is the device id, a dash, the current millis and ".zip", which makes each
            // upload's key unique per device.
            String name = DeviceIdUtils.getDeviceId(BaseApp.getAppContext2()) + "-" + System.currentTimeMillis() + ".zip";
            // Logs are flushed before zipping so buffered lines end up in the archive.
            LogManager.flushLogs();
            LogManager.zipLogs(name);
            File zip = new File(LogWriter.rootDir + File.separator + "logs", name);
            // The object key is the reason, a slash and the file name, e.g. "internal/" followed
            // by the name.
            boolean ok = c.putObject(reason + "/" + name, zip);
            // The local zip is deleted whether or not the upload succeeded.
            zip.delete();
            if (callback != null) callback.onResult(ok);
        });
    }
}
