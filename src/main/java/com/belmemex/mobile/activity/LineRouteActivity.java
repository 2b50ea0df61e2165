/*
 * Lets the user pick a proxy line or a routing mode, and reports the choice to the activity that
 * opened it with startActivityForResult. onCreate binds the views and copies the current mode from
 * LineManager into the mode field and the header text. It then shows the stored lines and fetches
 * fresh ones from ServerApi; loadLines saves them in LineManager and, while disconnected, starts
 * availability and ping tests whose PingFinishEvent redraws the list. A line tap answers
 * RESULT_LINE_SELECTED with the id and name, and a mode change answers RESULT_MODE_CHANGED and
 * also posts the mode on EventBus. The mode field is the state that switchMode compares against to
 * skip a change to the mode already in effect.
 */
package com.belmemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.LineListAdapter;
import com.belmemex.mobile.data.PaySuccessEvent;
import com.brivotra.shadowsocks.ClientConstants;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.event.LineModeWrapper;
import com.brivotra.shadowsocks.logupload.LineLogUploader;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.ping.fob.PingResult;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for picking a line or a routing mode; it always answers its caller through setResult and
 * finish, with RESULT_LINE_SELECTED for a line or RESULT_MODE_CHANGED for a mode. A mode is also
 * posted as a LineModeHolder, which Home's mode handler applies to LineManager.
 */
public class LineRouteActivity extends BaseForNormalActivity implements View.OnClickListener {
    /**
     * Request code used by start(); the caller matches it in its own onActivityResult.
     */
    public static final int REQUEST_CODE_LINE = 10001;
    /**
     * The two result codes tell the caller what came back: RESULT_LINE_SELECTED carries "lineId"
     * (plus "lineName" for a list tap, or lineId -1 from the auto entry), and RESULT_MODE_CHANGED
     * carries "mode".
     */
    public static final int RESULT_LINE_SELECTED = 10002;
    public static final int RESULT_MODE_CHANGED = 10003;

    /**
     * Starts at -1 and is overwritten from the "lineId" intent extra when one is present; here it
     * is only logged, while the list highlight comes from LineManager's display line.
     */
    private int lineId = -1;
    private RelativeLayout appEntry;
    private LinearLayout modePanel;
    private AppCompatTextView modeText;
    private AppCompatTextView appModeText;
    private AppCompatTextView globalModeText;

    private LinearLayout mediaEntry;
    private AppCompatTextView gtsModeText;
    private LinearLayout bypassEntry;

    private ListView list;
    private LinearLayout llt_not_member;
    private LineListAdapter lineAdapter;
    private SwipeRefreshLayout swipeLayout;
    private FrameLayout flAtuo;
    private ImageView ivArrow;
    /**
     * Mode in effect on this screen: set by restoreMode, then changed by switchMode or by the
     * app-list result, and sent back in the "mode" extra.
     */
    private LineMode mode;
    /**
     * Copied from AppConfigManager.isAppVpnSupported() in onCreate. When true, the per-app entry
     * is offered and APP is the fallback mode; when false, the bypass entry and BYPASS_CHN take
     * their place.
     */
    private boolean appProxyMode = true;

    /**
     * A null activity is ignored; the answer reaches the caller's onActivityResult under
     * REQUEST_CODE_LINE.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent starter = new Intent(activity, LineRouteActivity.class);
        activity.startActivityForResult(starter, REQUEST_CODE_LINE);
    }

    /**
     * Fetches the line list from ServerApi. Both callbacks stop the pull-to-refresh spinner first,
     * so an empty or failed response does not leave it spinning.
     */
    private void loadLines() {
        RequestManager.RequestCallback<RspLine> callback = new RequestManager.RequestCallback<RspLine>() {
            @Override
            public void onSuccess(RspLine data) {
                // 停止已当前下拉刷新
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                // A null or empty list leaves LineManager and the adapter untouched, so the lines
                // already on screen stay.
                if (CollectionUtils.isEmpty(data.lines)) {
                    return;
                }
                // 存线路记录
                LineManager.getInstance().setLines(data.lines);
                data.setCache();
                //刷新列表
                if (lineAdapter != null) {
                    // Reads the list back from LineManager instead of using data.lines directly,
                    // so the adapter shows what LineManager holds after setLines.
                    lineAdapter.setLines(LineManager.getInstance().getLines(false));
                }
                updateMediaVisibility();
                //不存在连接（断开状态）
                if (!LineManager.getInstance().isConnected()) {
                    LogUtils.i("go to Ping ");
                    AvailableManager.getInstance().startTest(data.lines);
                    PingManager.getInstance().startPingAll(data.lines, null);
                }
            }

            @Override
            public void onError2(RequestError error) {
                // 停止已当前下拉刷新
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                // -1为静默
                if (error != null && error.getCode() != -1 && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showText(LineRouteActivity.this, error.getMsg());
                }
            }
        };
        ServerApi.getLines(callback);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_route);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // Falls back to the field's -1 when the extra is absent; start() itself adds no extras.
        lineId = getIntent().getIntExtra("lineId", lineId);
        // Must be read before restoreMode and updateModePanel, which both branch on it.
        appProxyMode = AppConfigManager.getInstance().isAppVpnSupported();
        LogUtils.i("lineId " + lineId);
        findViewById(R.id.fr_quit).setOnClickListener(this);
        findViewById(R.id.rlt_current).setOnClickListener(this);
        findViewById(R.id.rlt_app).setOnClickListener(this);
        findViewById(R.id.rlt_global).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.ll_media).setOnClickListener(this);
        findViewById(R.id.ll_gts).setOnClickListener(this);
        findViewById(R.id.ll_bypass).setOnClickListener(this);

        modeText = (AppCompatTextView) findViewById(R.id.tv_mode);
        appModeText = (AppCompatTextView) findViewById(R.id.app_mode_txt);
        globalModeText = (AppCompatTextView) findViewById(R.id.global_mode_txt);
        gtsModeText = (AppCompatTextView) findViewById(R.id.tv_gts_txt);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        bypassEntry = (LinearLayout) findViewById(R.id.ll_bypass);
        mediaEntry = (LinearLayout) findViewById(R.id.ll_media);
        appEntry = (RelativeLayout) findViewById(R.id.rlt_app);
        flAtuo = (FrameLayout) findViewById(R.id.fl_atuo);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        modePanel = (LinearLayout) findViewById(R.id.llt_mode);
        list = (ListView) findViewById(R.id.list);
        llt_not_member = (LinearLayout) findViewById(R.id.llt_not_member);
        // Giving the non-member banner a listener makes it clickable so it takes the tap; its
        // branch in onClick does nothing.
        findViewById(R.id.llt_not_member).setOnClickListener(this);
        flAtuo.setOnClickListener(this);
        lineAdapter = new LineListAdapter(LineRouteActivity.this);
        list.setAdapter(lineAdapter);
        // The highlight follows LineManager's display line, not the lineId extra.
        lineAdapter.setSelectedId(LineManager.getInstance().getDisplayLine().id);

        // 设置下拉刷新的按钮的颜色
        swipeLayout.setColorSchemeResources(R.color.pay_green, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // 刷新监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLines();
            }
        });
        // ListView的条目点击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                LogUtils.i("onItemClick i " + i);
                // Position i indexes the adapter's current list, which loadLines and onPingFinish
                // may have replaced; the chosen id and name go back under RESULT_LINE_SELECTED and
                // the screen closes.
                int item = lineAdapter.getItem(i).getId();
                String name = lineAdapter.getItem(i).getName();
                Intent data = new Intent();
                data.putExtra("lineId", item);
                data.putExtra("lineName", name);
                setResult(RESULT_LINE_SELECTED, data);
                finish();
            }
        });
        // Order matters: restoreMode needs lineAdapter and modeText already bound, refreshData
        // shows the stored lines before the network load, and updateModePanel picks which of the
        // app and bypass entries to show.
        restoreMode();
        refreshData();
        updateModePanel();
        // Non-members see the membership banner and the auto-select entry; members see neither.
        if (MembershipChecker.isMember()) {
            llt_not_member.setVisibility(View.GONE);
            flAtuo.setVisibility(View.GONE);
        } else {
            llt_not_member.setVisibility(View.VISIBLE);
            flAtuo.setVisibility(View.VISIBLE);
        }
        //文本自动缩放
        TextViewCompat.setAutoSizeTextTypeWithDefaults(modeText, 1);
        // Uniform auto-sizing from 8 to 15 sp for the header (8 to 13 sp for the mode options) in
        // steps of 1; unit 2 is TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(modeText, 8, 15, 1, 2);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(appModeText, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(appModeText, 8, 13, 1, 2);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(globalModeText, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(globalModeText, 8, 13, 1, 2);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(gtsModeText, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(gtsModeText, 8, 13, 1, 2);
    }

    /**
     * Maps LineManager's stored mode onto this.mode, the header text and the adapter's WebSocket
     * filter. MEDIA is kept only while some WebSocket line is available; otherwise it falls
     * through to the default branch. Any other value, null included, becomes APP or BYPASS_CHN
     * depending on appProxyMode. Example: a stored MEDIA with no WebSocket line and appProxyMode
     * true gives mode APP and the proxied-apps text.
     */
    private void restoreMode() {
        LineMode mode = LineManager.getInstance().getLineMode();
        if (LineMode.GLOBAL.equals(mode)) {
            this.mode = LineMode.GLOBAL;
            lineAdapter.setWebSocketOnly(false);
            modeText.setText(getString(R.string.setting_global));
        } else if (LineMode.MEDIA.equals(mode) && LineManager.getInstance().isAnyWebSocketAvailable()) {
            this.mode = LineMode.MEDIA;
            modeText.setText(getString(R.string.setting_media));
            // Only MEDIA limits the list to WebSocket lines; every other branch clears the filter.
            lineAdapter.setWebSocketOnly(true);
        } else if (LineMode.GTS.equals(mode)) {
            this.mode = LineMode.GTS;
            modeText.setText(getString(R.string.fix_mode));
            lineAdapter.setWebSocketOnly(false);
        } else {
            lineAdapter.setWebSocketOnly(false);
            if (appProxyMode) {
                this.mode = LineMode.APP;
                modeText.setText(getString(R.string.proxied_apps_txt2));
            } else {
                this.mode = LineMode.BYPASS_CHN;
                modeText.setText(R.string.bypass_txt);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pings are cancelled on exit only when LineLogUploader reports isUploaded(); otherwise
        // cancelAll is not called here.
        if (LineLogUploader.getInstance().isUploaded()) {
            PingManager.getInstance().cancelAll();
        }
    }

    @Override
    protected void logEventBus(Object data) {
        // After a successful payment, hides the non-member banner and reloads the lines.
        if (data instanceof PaySuccessEvent) {
            llt_not_member.setVisibility(View.GONE);
            loadLines();
        }
    }

    /**
     * Ping 完成回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPingFinish(PingResult.PingFinishEvent event) {
        LogUtils.i("get onPingFinish");
        // Reloads from LineManager with getLines(true), whereas the other loads on this screen
        // pass false.
        lineAdapter.setLines(LineManager.getInstance().getLines(true));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回app规则页面
        if (requestCode == 10301 && resultCode == Activity.RESULT_OK) {
            LogUtils.i("select app isChange");
            mode = LineMode.APP;
            finishWithMode();
        }
    }

    /**
     * Finish the activity and return the current mode to the caller.
     */
    private void finishWithMode() {
        // Returns the mode in the "mode" extra, posts a LineModeHolder on the default EventBus,
        // then finishes, with no check against the previous mode.
        Intent data = new Intent();
        data.putExtra("mode", mode);
        setResult(RESULT_MODE_CHANGED, data);
        EventBus.getDefault().post(new LineModeWrapper.LineModeHolder(mode));
        finish();
    }

    /**
     * Set mode and return it to the caller, if it differs from the current one.
     */
    private void switchMode(LineMode targetMode) {
        // Picking the mode already in effect sets no result and leaves the screen open; onClick
        // checks for this before calling and collapses the panel instead.
        if (targetMode != mode) {
            mode = targetMode;
            Intent data = new Intent();
            data.putExtra("mode", mode);
            setResult(RESULT_MODE_CHANGED, data);
            EventBus.getDefault().post(new LineModeWrapper.LineModeHolder(mode));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Auto entry: answers RESULT_LINE_SELECTED with lineId -1 and no lineName.
        if (view.getId() == R.id.fl_atuo) {
            Intent data = new Intent();
            data.putExtra("lineId", -1);
            setResult(RESULT_LINE_SELECTED, data);
            finish();
        } else if (view.getId() == R.id.llt_not_member) {
            // 非会员提示区域点击不做处理
        } else if (view.getId() == R.id.btn_buy) {
            startActivity(new Intent(LineRouteActivity.this, ClientConstants.serviceClass));
        } else if (view.getId() == R.id.fr_quit) {
            // Closes without setResult, so the caller receives RESULT_CANCELED.
            finish();
        } else if (view.getId() == R.id.rlt_current) {
            // Toggles the mode panel and flips the arrow icon to match.
            if (modePanel.getVisibility() == View.VISIBLE) {
                ivArrow.setImageResource(R.drawable.icon_down);
                modePanel.setVisibility(View.GONE);
            } else {
                ivArrow.setImageResource(R.drawable.icon_up);
                modePanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.rlt_app) {
            // Each mode entry sets the header text first. If that mode is already in effect it
            // only collapses the panel; otherwise switchMode returns the mode and finishes.
            modeText.setText(getString(R.string.proxied_apps_txt2));
            if (mode == LineMode.APP) {
                modePanel.setVisibility(View.GONE);
            } else {
                switchMode(LineMode.APP);
            }
        } else if (view.getId() == R.id.ll_media) {
            modeText.setText(getString(R.string.setting_media));
            if (mode == LineMode.MEDIA) {
                modePanel.setVisibility(View.GONE);
            } else {
                switchMode(LineMode.MEDIA);
            }
        } else if (view.getId() == R.id.ll_bypass) {
            modeText.setText(getString(R.string.setting_cn));
            if (mode == LineMode.BYPASS_CHN) {
                modePanel.setVisibility(View.GONE);
            } else {
                switchMode(LineMode.BYPASS_CHN);
            }
        } else if (view.getId() == R.id.ll_gts) {
            modeText.setText(getString(R.string.fix_mode));
            if (mode == LineMode.GTS) {
                modePanel.setVisibility(View.GONE);
            } else {
                switchMode(LineMode.GTS);
            }
        } else if (view.getId() == R.id.tv_choose) {
            // Opens the app list; its RESULT_OK is handled in onActivityResult under request code
            // 10301.
            startActivityForResult(new Intent(LineRouteActivity.this, AppListActivity.class), 10301);
        } else if (view.getId() == R.id.rlt_global) {
            modeText.setText(getString(R.string.setting_global));
            if (mode == LineMode.GLOBAL) {
                modePanel.setVisibility(View.GONE);
            } else {
                switchMode(LineMode.GLOBAL);
            }
        }
    }

    /**
     * Shows exactly one of the bypass and per-app entries, chosen by appProxyMode.
     */
    private void updateModePanel() {
        if (appProxyMode) {
            bypassEntry.setVisibility(View.GONE);
            appEntry.setVisibility(View.VISIBLE);
        } else {
            bypassEntry.setVisibility(View.VISIBLE);
            appEntry.setVisibility(View.GONE);
        }
    }

    private void updateMediaVisibility() {
        // The media entry is shown only while LineManager reports isSswUsable; this runs again
        // after each non-empty load in loadLines.
        mediaEntry.setVisibility(LineManager.getInstance().isSswUsable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows LineManager's stored lines at once, then requests a fresh list that replaces them on
     * success.
     */
    private void refreshData() {
        lineAdapter.setLines(LineManager.getInstance().getLines(false));
        updateMediaVisibility();
        loadLines();
    }

}
