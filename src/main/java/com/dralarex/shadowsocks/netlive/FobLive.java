/*
 * Periodically tests whether requests get through the local SOCKS proxy and, with the kill switch
 * on, stops the VPN after repeated failures. startCheck schedules checkConnect on the main looper.
 * Each run cancels in-flight calls, resets both LiveResult tallies and fires one GET per URL
 * through the proxied client. Each LiveCallback updates its tally and calls resultGet, which waits
 * for the whole proxied batch, records it in LiveCollect, and on failure probes the same URLs
 * without the proxy. stopCheck cancels all scheduled runs and closes the LiveCollect record.
 */
package com.dralarex.shadowsocks.netlive;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.BaseService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FobLive {
    SsConfig mSsConfig;
    BaseService mService; //注入service 如果checkLocalConnect则执行 vpnstop

    String[] mUrls = {
            "https://www.google.com",
            "https://www.qualcomm.com",
            "https://www.cloudflare.com"
    };

    Handler mHandler = new Handler(Looper.getMainLooper());

    public int MAX_FAIL_TIMES = 10;
    private int mFailTimes;
    LiveResult mLocalResult;
    LiveResult mSockResult;

    OkHttpClient mLocalHttpClient, mSockHttpClient;

    /**
     * Passes its result's mIsSock flag to resultGet, so only proxied batches get recorded in
     * LiveCollect.
     */
    public static class LiveCallback implements Callback {
        FobLive fobLive;
        LiveResult result;
        public LiveCallback(FobLive fobLive , LiveResult result){
            this.fobLive = fobLive;
            this.result = result;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            result.fail();
            fobLive.resultGet(result.mIsSock);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any response counts as reachable whatever its status code; closing it first releases
            // the connection.
            response.close();
            result.success();
            fobLive.resultGet(result.mIsSock);
        }
    }

    public FobLive(BaseService service, SsConfig config) {
        mSsConfig = config;
        mService = service;
        mLocalResult = new LiveResult("LocalResult", mUrls.length, false);
        mSockResult = new LiveResult("SockResult", mUrls.length, true);
        initOkHttp();
    }

    private void cancelOkHttp(OkHttpClient okHttpClient) {
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Resetting first keeps calls and counts from the previous run out of this batch.
     */
    private void checkConnect() {
        resetResult();
        checkSockConnect();
    }

    private void checkLocalConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mLocalHttpClient.newCall(request).enqueue(new LiveCallback(this, mLocalResult));
        }
    }

    private void checkSockConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mSockHttpClient.newCall(request).enqueue(new LiveCallback(this, mSockResult));
        }
    }

    /**
     * The Connection: close header stops OkHttp from reusing a pooled connection, so each probe
     * connects afresh.
     */
    private Request getRequest(String url) {
        return new Request.Builder().url(url).addHeader("Connection", "close").get().build();
    }

    private void initOkHttp() {
        if (mLocalHttpClient == null) {
            mLocalHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .cache(null)
                    .build();
        }
        if (mSockHttpClient == null) {
            mSockHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .cache(null)
                    .proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", mSsConfig.getLocalPort())))
                    .build();
        }
    }

    private void resetResult() {
        cancelOkHttp(mLocalHttpClient);
        cancelOkHttp(mSockHttpClient);
        mLocalResult.reset();
        mSockResult.reset();
    }

    public VpnLiveInfo getLastLiveInfo() {
        return LiveCollect.get().getLiveInfoToUpload();
    }

    /**
     * Synchronized so OkHttp callback threads decide one at a time. Example with the kill switch
     * on: 0 of 3 proxied probes succeed, so the direct batch starts; once its 3 calls end with any
     * success, mFailTimes grows, and the tenth count stops the VPN when a service was given. A
     * failed direct batch neither grows nor resets the count.
     */
    synchronized void resultGet(boolean checkRecord) {
        if (!mSockResult.isEnd()) return;
        if(checkRecord) LiveCollect.get().checkResult(mSockResult);
        if (mSockResult.mIsSuccess || !mSsConfig.killSwitchStopVpn) {
            mFailTimes = 0;
        } else if (!mLocalResult.mStart) {
            LogUtils.w("checkLocalConnect");
            checkLocalConnect();
            // Direct callbacks wait on this method's lock, so they see mStart set although the
            // calls were enqueued first.
            mLocalResult.start();
        } else if (mLocalResult.isEnd() && mLocalResult.mIsSuccess) {
            if (++mFailTimes >= MAX_FAIL_TIMES) {
                LogUtils.w("check Kill Switch !!!!!!!!!! to disconnect Vpn");
                if (mService != null) {
                    LiveCollect.get().killSwitchExit();
                    mService.vpnStop();
                }
            }
        }
    }

    public void startCheck() {
        LiveCollect.get().initLiveCheck(mSsConfig);
        // First run comes after 5 seconds; the second runnable re-posts itself, repeating every 60
        // seconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, 5 * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
                mHandler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    public void stopCheck() {
        mHandler.removeCallbacksAndMessages(null);
        resetResult();
        mFailTimes = 0;
        LiveCollect.get().disConnect();
    }
}
