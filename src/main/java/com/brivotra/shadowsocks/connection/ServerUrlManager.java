/*
 * Picks the base URL for API calls from a static pool of candidate servers and tracks which ones
 * have failed. The pool comes from setDefaultServers or the hello list returned by
 * fetchServerInfo, and queryDns appends DNS answers to it. getServerUrl keeps returning the
 * current URL until recordFailure has counted enough failures to blacklist it. It then moves
 * through the pool, a comma-separated list cached in preferences, and the defaults.
 * fetchServerInfo also downloads, checks and decrypts a server list that is only written to
 * preferences and read back by getServerUrl. All state lives in static fields shared by every
 * caller and by the network callbacks.
 */
package com.brivotra.shadowsocks.connection;

import android.text.TextUtils;
import android.widget.Toast;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.google.gson.Gson;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.ApiService;
import com.brivotra.shadowsocks.entity.DnsAnswer;
import com.brivotra.shadowsocks.entity.RspQueryDns;
import com.brivotra.shadowsocks.entity.RspServerInfo;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.utils.CryptoUtils;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.SslUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerUrlManager {

    public static final String[] primaryUrls = {
            "https://api-a.example"
    };

    public static final String[] secondaryUrls = {
            "https://api-b.example",
            "https://api-c.example",
    };

    /**
     * Bare host names without a scheme, unlike the other URL lists here.
     */
    public static final String[] fallbackHosts = {
            "api-d.example"
    };


    public static final String[] backupUrls = {
            "https://api-e.example"
    };


    /**
     * Pairs a URL with the reason it was blacklisted.
     */
    public static class FailureRecord {
        String reason;
        String url;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Failures allowed before the current URL is blacklisted; compared with >=, so the third
     * counted failure triggers it.
     */
    private static final int maxFailures = 3;
    /**
     * Counts failures across URLs and is cleared only by resetFailureCount, so once it reaches
     * maxFailures each later recordFailure call blacklists the then current URL at once.
     */
    private static int failureCount;
    /**
     * Ordered candidates scanned by getServerUrl; entries may lack a scheme, which is added when
     * one is picked.
     */
    private static List<String> serverList = new ArrayList<>();
    /**
     * Addresses from the last DNS answer, kept apart so setHelloServers and setDefaultServers can
     * append them again after replacing the pool.
     */
    private static List<String> extraServerList = new ArrayList<>();
    private static String[] defaultServers = {};
    /**
     * Sticky choice returned by getServerUrl until it is blacklisted; getServerUrl stores it with
     * an "https" prefix.
     */
    private static String currentUrl;
    private static HashSet<String> failedUrls;
    public final static String termsUrl = "https://www.provider.example/terms.html";
    private final static String privacyUrl = "https://www.provider.example/privacy.html";
    private final static String privacyAndroidUrl = "https://www.provider.example/privacy-android.html";
    private static String customServer = null;


    public static String getPrivacyUrl() {
        // Google channel builds get the general privacy page; every other channel gets the
        // Android-specific one.
        if (AppConfigManager.getInstance().isGoogleChannel()) {
            return privacyUrl;
        }
        return privacyAndroidUrl;
    }

    private static void cacheServerUrl(String servers) {
        // Empty or null input is ignored, so an earlier cached list is not overwritten by nothing.
        if (!TextUtils.isEmpty(servers)) {
            LogUtils.d("setCachefromfiles :" + servers);
            PrefsUtils.putValue(BaseApp.getAppContext2(), "serverurlfile", servers);
        }
    }

    private static String[] loadCachedServers() {
        String servers = (String) PrefsUtils.getValue(
                BaseApp.getAppContext2(),
                "serverurlfile", ""
        );
        // The stored value is split on commas; empty pieces are skipped later by findUsableUrl.
        return servers.split(",");
    }

    private static boolean containsServer(String server) {
        boolean result = false;
        for (String s : serverList) {
            if (s.equals(server)) {
                result = true;
            }
        }
        return result;
    }

    private static void setHelloServers(String[] serverArray) {
        // Replaces the pool and appends current DNS extras; unlike setDefaultServers it leaves
        // defaultServers untouched, so the defaults stay the final fallback.
        serverList.clear();
        Collections.addAll(serverList, serverArray);
        serverList.addAll(extraServerList);
        LogUtils.i("setHelloList debugServer");
        logDebugServers();
    }

    public static void setDefaultServers(String[] serverArray) {
        // Kept by reference as getServerUrl's last-resort source before the pool is rebuilt from
        // it.
        defaultServers = serverArray;
        serverList.clear();
        Collections.addAll(serverList, serverArray);
        serverList.addAll(extraServerList);
        LogUtils.i("setDefaultList debugServer");
        logDebugServers();
    }

    public static void setCustomServer(String server) {
        customServer = server;
    }

    /*
    Marks the current url as failed once the retry limit is reached
     */
    public static void recordFailure(String reason) {
        // With no current URL there is nothing to blame, so the counter is not advanced.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        failureCount++;
        if (!isRetryExhausted()) {
            return;
        }

        FailureRecord failureRecord = new FailureRecord();
        failureRecord.setReason(reason);
        failureRecord.setUrl(currentUrl);

        if (failedUrls == null) {
            failedUrls = new HashSet<>();
        }
        // Blacklisting and clearing currentUrl make the next getServerUrl call choose another
        // candidate.
        failedUrls.add(currentUrl);
        currentUrl = null;
    }

    private static boolean isFailedUrl(String url) {
        if (!url.startsWith("https://")) {
            url = "https://" + url;
        }
        return failedUrls != null && failedUrls.contains(url);
    }

    public static void resetFailureCount() {
        failureCount = 0;
    }

    public static String getServerUrl() {
        LogUtils.i("getServerUrl debugServer");
        logDebugServers();

        //Return same server if available
        if (!TextUtils.isEmpty(currentUrl) && !isFailedUrl(currentUrl)) {
            return currentUrl;
        }

        String ser = null;
        for (String url : serverList) {
            if (!isFailedUrl(url)) {
                ser = url;
                LogUtils.i("getServerUrl ser " + ser);
                break;
            }
        }
        if (!TextUtils.isEmpty(ser)) {
            // Only entries not already starting with "https" get the prefix, so full https URLs
            // pass unchanged.
            if (!ser.startsWith("https")) {
                ser = "https://" + ser;
            }
            LogUtils.i("getServerUrl :serverList:" + ser);
            currentUrl = ser;
            return ser;
        }

        if (TextUtils.isEmpty(ser)) {
            // The cached list is the decrypted download saved by requestHelloUrl; it is consulted
            // here but never merged into serverList.
            ser = findUsableUrl(loadCachedServers());
            LogUtils.i("getServerUrl :getCdnFileCache:" + ser);
        }

        if (TextUtils.isEmpty(ser)) {
            //Reset
            if (failedUrls != null) {
                failedUrls.clear();
            }
            if (!CollectionUtils.isEmpty(serverList)) {
                ser = serverList.get(0);
            }
            LogUtils.i("getServerUrl :lastchoice:" + ser);
        }

        if (TextUtils.isEmpty(ser)) {
            // Reached mainly when the pool is empty, leaving the defaults as the last source.
            if (defaultServers.length > 0) {
                ser = defaultServers[0];
            }
        }

        if (!ser.startsWith("https")) {
            ser = "https://" + ser;
        }
        LogUtils.i("getServerUrl :" + ser);

        currentUrl = ser;
        return ser;
    }

    public static boolean isRetryExhausted() {
        // Stays true from the third counted failure until resetFailureCount is called.
        return failureCount >= maxFailures;
    }

    private static String findUsableUrl(String[] urls) {
        if (urls == null) {
            return null;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (!url.contains("http")) {
                url = "https://" + url;
            }
            if (!isFailedUrl(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Query hello server info
     */
    public static void fetchServerInfo() {
        LogUtils.i("sam getServerInfoFromAbs ");
        // On success a non-empty hello_list replaces the pool, and the response is then passed on
        // so its hello_url can be fetched whether or not hello_list was present.
        Call<RspServerInfo> call = ApiClient.getInstance().getConnectService()
                .getServerInfo();
        RequestManager.getInstance().enqueueCall(
                false,
                "getServerInfo", call, new RequestManager.RequestCallback<RspServerInfo>() {
                    @Override
                    public void onSuccess(RspServerInfo response) {
                        LogUtils.i("sam getServerInfoFileFromCdn ");
                        if (response.hello_list != null && response.hello_list.length > 0) {
                            ServerUrlManager.setHelloServers(response.hello_list);
                        }
                        requestHelloUrl(response);
                    }

                    @Override
                    public void onError2(RequestError error) {
                        // Only errors with code -4 and a non-empty message are shown as a toast;
                        // other failures pass silently.
                        if (error != null && error.getCode() == -4
                                && !TextUtils.isEmpty(error.getMsg())) {
                            ToastUtils.showTextWithDuration(BaseApp.appContext2, error.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private static void requestHelloUrl(RspServerInfo rsp) {
        if (rsp == null) {
            return;
        }
        ApiService apiService = ApiClient.getInstance().getConnectService();
        String url = rsp.hello_url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // onFailure is empty, so a failed download leaves the previously cached list in place.
        apiService.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.raw() != null
                        && response.raw().request() != null
                        && response.raw().request().url() != null
                        && !TextUtils.isEmpty(response.raw().request().url().toString())) {
                    LogUtils.i(response.raw().request().url().toString());
                    if (response.body() != null) {
                        try {
                            LogUtils.i(new Gson().toJson(response.body()));
                        } catch (Exception e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                }
                if (response.body() == null) {
                    return;
                }

                try {
                    // The body is read as text here; when the response carries a checksum, the MD5
                    // hex of that text must equal it exactly or the content is dropped; without a
                    // checksum the check is skipped.
                    String serverInfos = response.body().string();
                    LogUtils.i("getServerInfoFile1:" + serverInfos);
                    String checksum = rsp.checksum;
                    if (!TextUtils.isEmpty(checksum)) {
                        String md5Str = CryptoUtils.md5Hex(serverInfos);
                        if (!checksum.equals(md5Str)) {
                            return;
                        }
                        LogUtils.i("getServerInfoFile2:" + md5Str + "," + checksum);
                    }
                    // The text is Base64-decoded and decrypted with the key and IV given here; the
                    // result is saved only if it contains a comma, so a single-entry list is never
                    // cached.
                    String decodeStr = CryptoUtils.decryptBase64(
                            serverInfos,
                            "YOUR_AES_KEY",
                            "YOUR_AES_IV");
                    LogUtils.i("getServerInfoFile2:" + decodeStr);
                    if (!TextUtils.isEmpty(decodeStr) && decodeStr.contains(",")) {
                        saveServerList(decodeStr);
                    }
                } catch (IOException e) {
                    // A read error is only printed; the cache keeps its earlier value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Writes to preferences only; serverList is not changed, so the list takes effect only through
     * getServerUrl's cache fallback.
     */
    static void saveServerList(String serverInfos) {
        cacheServerUrl(serverInfos);
    }


    static void logDebugServers() {
        logServerList();
    }

    private static void logServerList() {
        // Logs the pool as one comma-joined line, with a trailing comma after the last entry.
        StringBuffer stringBuffer = new StringBuffer();
        for (String server : serverList) {
            stringBuffer.append(server);
            stringBuffer.append(",");
        }
        LogUtils.i("debugServer " + stringBuffer.toString());
    }

    /**
     * Resolves the host through Cloudflare DNS-over-HTTPS and adds the answers to the server list
     */
    public static void queryDns(String cdnUrl) {
        LogUtils.i("sam queryDns hostName " + cdnUrl);
        if (TextUtils.isEmpty(cdnUrl)) {
            return;
        }
        String hostName = cdnUrl;
        if (hostName.startsWith("https")) {
            hostName = hostName.replace("https://", "");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("host", hostName);
        // Each call logs a "good_url" analytics event with the host before any lookup or IPv4
        // check.
        AnalyticsFacade.getInstance().logEventParams(BaseApp.getAppContext2(), "good_url", params);

        // An IPv4 literal needs no lookup, so it is cached directly and the pool is left
        // unchanged.
        if (SslUtils.isIpv4Address(hostName)) {
            RspQueryDns.setCache(hostName);
            return;
        }

        // Asks the Cloudflare DNS-over-HTTPS JSON endpoint; the reply is parsed into RspQueryDns
        // with its Answer records.
        String url = String.format("https://cloudflare-dns.com/dns-query?ct=application/dns-json&name=%s", hostName);
        ApiService apiService = ApiClient.getInstance().getConnectService();
        apiService.queryDns(url).enqueue(new Callback<RspQueryDns>() {
            @Override
            public void onResponse(Call<RspQueryDns> call, Response<RspQueryDns> response) {
                LogUtils.i(" cloudflare-dns ");
                if (response.raw() != null
                        && response.raw().request() != null
                        && response.raw().request().url() != null
                        && !TextUtils.isEmpty(response.raw().request().url().toString())) {
                    LogUtils.i("url " + response.raw().request().url().toString());
                    if (response.body() != null) {
                        try {
                            LogUtils.i("response.body " + new Gson().toJson(response.body()));
                        } catch (Exception e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                }

                RspQueryDns rspQueryDns = response.body();
                if (rspQueryDns == null) {
                    return;
                }
                if (rspQueryDns != null && rspQueryDns.Answer != null && rspQueryDns.Answer.length > 0) {
                    //Update dns query results
                    extraServerList.clear();
                    for (DnsAnswer dnsAnswer : rspQueryDns.Answer) {
                        if (!containsServer(dnsAnswer.data)) {
                            extraServerList.add(dnsAnswer.data);
                        }
                    }

                    // Appended at the end, so DNS addresses are tried only after the earlier pool
                    // entries are blacklisted.
                    serverList.addAll(extraServerList);
                    LogUtils.i("cloudflare-dns debugServer");
                    logDebugServers();

                    // The first answer is cached even when it was already in the pool and skipped
                    // above.
                    RspQueryDns.setCache(rspQueryDns.Answer[0].data);
                }
            }

            @Override
            public void onFailure(Call<RspQueryDns> call, Throwable t) {
            }
        });
    }

}
