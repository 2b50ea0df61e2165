/*
 * Screen showing the installed version and whether an update is known, with rows for updating, the
 * terms page and the privacy page. Update state comes from the cached RspUpdateInfo and is not
 * fetched here. onCreate prepares the log uploader from STS credentials, so that five quick taps
 * on the icon can later upload logs through handleRapidClicks.
 */
package com.belmemex.mobile.activity;

import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.ServerUrlManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.logupload.OssLogUploader;
import com.brivotra.shadowsocks.utils.AppUpdateHelper;

import java.util.Locale;

public class AboutActivity extends BaseForNormalActivity implements View.OnClickListener {

    ImageView icon;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sliding window holding the uptime of the last five icon taps, oldest first. Entries of zero
     * stand for taps that have not happened yet.
     */
    long[] clickTimes = new long[5];
    static final int CLICK_COUNT = 5;
    static final long CLICK_INTERVAL_MS = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        LogUtils.i("AboutActivity MyApp conf " + getResources().getConfiguration().locale.toString());
        LogUtils.i("AboutActivity MyApp conf1 " + BaseApp.getAppContext2().getResources().getConfiguration().locale.toString());
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

        });
        icon = (ImageView) findViewById(R.id.icon);
        findViewById(R.id.rl_update).setOnClickListener(this);
        findViewById(R.id.rl_customer).setOnClickListener(this);
        findViewById(R.id.rl_privacy_deal).setOnClickListener(this);

        TextView tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        TextView tvUpdateVersion = (TextView) findViewById(R.id.tv_update_version);

        // Shown as "V" + versionName + "  build " + versionCode, so version 2.1 with code 45 reads
        // "V2.1  build 45".
        tvCurrentVersion.setText("V" + DeviceUtils.getVersionName(this) + "  build " + DeviceUtils.getVersionCode(this));


        String noUpInfo = getString(R.string.no_update);
        RspUpdateInfo updateInfo = RspBase.getCache(RspUpdateInfo.class);
        // An update is only announced when a cached update record exists and its version code is
        // strictly greater than the installed one. A missing cache or an equal code shows the
        // no-update text.
        if (updateInfo != null && updateInfo.update_info != null && DeviceUtils.getVersionCode(BaseApp.getAppContext2()) < updateInfo.update_info.version) {

            tvUpdateVersion.setText(getString(R.string.has_update));
        } else {
            tvUpdateVersion.setText(noUpInfo);
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRapidClicks(CLICK_COUNT, CLICK_INTERVAL_MS);
            }
        });

        OssLogUploader.getInstance().initOssFromSts();

    }

    // Uploads the logs once the icon was tapped `limit` times within `duration` ms.
    private void handleRapidClicks(int limit, long duration) {
        // Drops the oldest timestamp and appends the current tap, so index 0 always holds the time
        // of the fifth-most-recent tap.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // The upload fires when that fifth-most-recent tap is still inside the window. For taps at
        // 0, 200, 400, 600 and 800 ms, clickTimes[0] is 0 and the limit is 800 - 1000 = -200, so
        // it triggers. Resetting the array to zeros then requires five fresh taps before the next
        // upload.
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - duration)) {
            clickTimes = new long[limit];
            OssLogUploader.getInstance().uploadLogs("click", null, true);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_update) {
            RspUpdateInfo updateInfo = RspBase.getCache(RspUpdateInfo.class);

            // Re-reads the cache at click time rather than reusing the onCreate result. A cached
            // version code of 0 is treated as having no update information and does nothing.
            if (updateInfo != null && updateInfo.update_info != null) {
                int vcode = DeviceUtils.getVersionCode(this);
                int vcodeUp = updateInfo.update_info.version;
                if (vcodeUp == 0) {
                    return;
                }
                if (vcode < vcodeUp) {
                    // On the "google" channel the user is sent to the store listing. Other
                    // channels run the in-app update check, with true passed as the second
                    // argument.
                    if (BaseApp.channelName.equals("google")) {
                        AppUpdateHelper.openAppInStore(this);
                    } else {
                        AppUpdateHelper.checkUpdateSkipInterval(this, true);
                    }
                }
            }
        } else if (view.getId() == R.id.rl_customer) {
            AppWebActivity.start(BaseApp.getAppContext2(), "https://www.vpnapp.example/terms.html" + getChannelQuery());
        } else if (view.getId() == R.id.rl_privacy_deal) {
            if (AppConfigManager.getInstance().isGoogleChannel()) {
                AppWebActivity.start(BaseApp.getAppContext2(), ServerUrlManager.getPrivacyUrl() + getChannelQuery());
            } else {
                AppWebActivity.start(BaseApp.getAppContext2(), ServerUrlManager.getPrivacyUrl() + getChannelQuery());
            }
        }
    }

    /**
     * Builds the query appended to web page URLs with a fixed Locale.US, e.g. channel "google"
     * gives "?channel=google".
     */
    private String getChannelQuery() {
        return String.format(Locale.US, "?channel=%s", DeviceUtils.getChannel());
    }

}
