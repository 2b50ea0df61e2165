/*
 * Runs the home screen of a VPN client: a connect button, line and mode pickers, a promo banner
 * and a grid of quick-start apps. A tap leads to connectToLine, which asks ServerApi.clickConnect
 * for a session. connectCallback passes a successful result to vpnHelper. That helper reports back
 * through the VpnStateListener methods, and they route every state change through
 * setConnectStatus, which keeps connectState, the ConnectView and the notification in step.
 * ConnectionTracker is started, marked and finished along each attempt. EventBus subscribers react
 * to mode, login, banner and stop events posted elsewhere. A one-second poll after connecting
 * decides which line is added to the recent list when the connection ends or the view is torn
 * down.
 */
package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.PriceFormatter;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.adlib.AdEvents;
import com.belmemex.adlib.AdManager;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.belmemex.mobile.activity.BindPwdActivity;
import com.belmemex.mobile.activity.LineRouteActivity;
import com.belmemex.mobile.activity.LoginActivity;
import com.belmemex.mobile.activity.MessageListActivity;
import com.belmemex.mobile.activity.QuickStartActivity;
import com.belmemex.mobile.adapter.CnAppAdapter;
import com.belmemex.mobile.common.DialogFragmentUtils;
import com.belmemex.mobile.common.DialogHelper;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.common.NotificationHelper;
import com.belmemex.mobile.data.QuickStartChangedEvent;
import com.belmemex.mobile.data.BindGraceEvents;
import com.belmemex.mobile.data.ReloadBannerEvent;
import com.belmemex.mobile.data.BackHomeEvent;
import com.belmemex.mobile.data.TextHolder;
import com.belmemex.mobile.entity.ConnectState;
import com.belmemex.mobile.entity.DialogEvents;
import com.belmemex.mobile.entity.UpgradeChecker;
import com.belmemex.mobile.listener.ThrottledClickListener;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.payment.GpReviewDialog;
import com.belmemex.mobile.widget.BindPhoneFreeTipsDialog;
import com.belmemex.mobile.widget.ConnectView;
import com.belmemex.mobile.widget.dialog.BindPhoneDialog;
import com.belmemex.mobile.widget.dialog.ConnectSuccessDialog;
import com.belmemex.mobile.widget.dialog.LineModeDialog;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.BannerConfigModel;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.BoolHolder;
import com.brivotra.shadowsocks.event.FperfResultEvent;
import com.brivotra.shadowsocks.event.StopConnectEvent;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.event.LineModeWrapper;
import com.brivotra.shadowsocks.event.NameHolder;
import com.brivotra.shadowsocks.logupload.ConnectionTracker;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.utils.AppStoreUtils;
import com.brivotra.shadowsocks.utils.DialogUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.vpn.StartSSHelper;
import com.brivotra.shadowsocks.vpn.VpnConnection;
import com.brivotra.shadowsocks.vpn.VpnConnector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements VpnConnection.VpnStateListener so the helper held in vpnHelper can call back into
 * this fragment. The helper and the poll scheduler are created in initViews and released in
 * onDestroyView, so they exist only while the view does.
 */
@SuppressLint("NonConstantResourceId")
public class HomeFragment extends BaseFragment implements VpnConnection.VpnStateListener {

    // no auto line id received from the server yet
    private static final int STATUS_LINE_INVALID = -1000;

    /**
     * Given true on a successful connection and false on a failed one. On a user-started
     * disconnect by a non-member, it is asked whether to show its review prompt.
     */
    private GpReviewDialog connectStatHelper;
    /**
     * Stays null until the first setConnectStatus call or the CONNECTED branch of onStatusChanged.
     * onStatusChanged only takes a CONNECTED report directly while this is still null.
     */
    private ConnectState connectState;

    /**
     * Null means there is no usable banner. refreshAd then shows the bundled image, and onAdClick
     * falls back to the upgrade event.
     */
    private BannerConfigModel bannerConfig;
    /**
     * Created lazily by showAdDialog and reused afterwards; dismissed in onDestroyView if it is
     * showing.
     */
    private BindPhoneFreeTipsDialog adDialog;
    /**
     * Replaced by a new instance each time showWaitingDialog builds one. Every check on it looks
     * only at the latest dialog.
     */
    private MaterialDialog waitDialog;
    /**
     * Set by connectToLine and cleared by the ConnectView connected listener. This makes the
     * after-connect ad or success dialog run at most once per request.
     */
    private boolean connectPending = false;
    /**
     * Marks a line change chosen while a connection was still starting. The delayed reconnect in
     * onActivityResult then records it as a line change on the attempt already under way.
     */
    private boolean changeLinePending = false;
    /**
     * A VpnConnector in gts mode, otherwise a StartSSHelper. onChangeProtoEvent swaps it when the
     * mode changes, unbinding the old one first.
     */
    private VpnConnection vpnHelper;

    private CnAppAdapter cnAppAdapter;
    /**
     * Reused list that onConnected and onUpdateTryCnApp clear and refill with the first three
     * quick-start apps.
     */
    private List<AppInfo> cnAppList = new ArrayList<>();

    @BindView(R.id.iv_home_ad)
    ImageView ivHomeAd;
    @BindView(R.id.tv_home_line)
    TextView tvHomeLine;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_mode)
    TextView tvMode;
    @BindView(R.id.speed_test_banner)
    View speedTestBanner;
    @BindView(R.id.ll_home_bottom)
    LinearLayout llHomeBottom;
    @BindView(R.id.connect_view)
    ConnectView connectView;
    @BindView(R.id.ll_cn_app)
    LinearLayout llCnApp;
    @BindView(R.id.tv_feedback)
    TextView tvFeedback;

    @BindView(R.id.rl_line_select)
    RelativeLayout rlLineSelect;
    @BindView(R.id.rl_home_title)
    RelativeLayout rlHomeTitle;
    @BindView(R.id.ll_mode)
    LinearLayout llMode;

    /**
     * Both outcomes end in refreshAd. A null response or one with an empty list counts the same as
     * an error and clears bannerConfig.
     */
    private RequestManager.RequestCallback<BannerConfigModel> bannerCallback = new RequestManager.RequestCallback<BannerConfigModel>() {
        @Override
        public void onError2(RequestError error) {
            bannerConfig = null;
            refreshAd();
        }

        @Override
        public void onSuccess(BannerConfigModel models) {
            if (models == null || CollectionUtils.isEmpty(models.list)) {
                bannerConfig = null;
            } else {
                bannerConfig = models;
            }
            refreshAd();
        }
    };

    private RequestManager.RequestCallback<RspLine> lineCallback = new RequestManager.RequestCallback<RspLine>() {
        @Override
        public void onError2(RequestError error) {
            // Code -1 and errors with no message are dropped silently. Any other error message is
            // shown as a toast.
            if (error != null && error.getCode() != -1 && !TextUtils.isEmpty(error.getMsg())) {
                ToastUtils.showToast(error.getMsg());
            }
        }

        @Override
        public void onSuccess(RspLine rspLine) {
            // An empty line list leaves the lines and cache already held by LineManager untouched.
            if (CollectionUtils.isEmpty(rspLine.lines)) {
                return;
            }
            // The new lines are stored and cached before any testing, so the availability test and
            // ping below work on the same list.
            LineManager.getInstance().setLines(rspLine.lines);
            rspLine.setCache();
            // Lines are tested and pinged only while no connection is active or starting. When
            // connected or connecting, nothing happens beyond storing them.
            if (connectState == ConnectState.CONNECTED || connectState == ConnectState.CONNECTING) {

            } else {
                AvailableManager.getInstance().startTest(rspLine.lines);
                PingManager.getInstance().startPingAll(rspLine.lines, null);
                LogUtils.i("PingFobLinesUtils startPing ");
            }
        }
    };

    /**
     * Runs after each successful connection. The check is asynchronous, so by the time it reports,
     * the user may have started a new line.
     */
    private void checkNetAfterConnected() {
        LogUtils.i("checkNetAfterConnected and checkCopyRight");
        AvailableManager.getInstance().checkNet((a, b, c) -> {
            // Results are recorded and the tracker attempt finished only if the tracker still
            // reports a connection; otherwise the results are discarded.
            if (!ConnectionTracker.getInstance().isConnected()) {
                LogUtils.w("check net is too slow to upload!!! user is reconnect a new line");
                return;
            }

            ConnectionTracker.getInstance().recordVpnCheck(a, b, c);
            ConnectionTracker.getInstance().finish();
        });
    }

    /**
     * Sets CONNECTING first so the view shows progress, and records the connect mode before the
     * session request goes out. The caller must already have started a tracker attempt.
     */
    private void clickConnect() {
        LogUtils.i("clickConnect");
        setConnectStatus(ConnectState.CONNECTING);
        ConnectionTracker.getInstance().setConnectMode(LineManager.getInstance().getConnectMode());
        connectToLine();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    private void loadBanner() {
        ServerApi.getBanner(bannerCallback);
    }

    private void loadLines() {
        ServerApi.getLines(lineCallback);
    }

    /**
     * Called from onViewCreated, which runs before onStart. onStart relies on vpnHelper having
     * been created here.
     */
    private void initViews() {
        // The helper type follows the current mode. onChangeProtoEvent keeps it in step later.
        boolean mode = LineManager.getInstance().isGtsMode();
        if (mode) {
            vpnHelper = new VpnConnector(activity, this);
        } else {
            vpnHelper = new StartSSHelper(activity, this);
        }
        //检测是否弹窗提示GP评分
        connectStatHelper = new GpReviewDialog(activity);

        tvHomeLine.setText(LineManager.getInstance().getDisplayName());
        tvMode.setText(LocaleUtils.getCurrentLineModeShortName());
        // Called with null only to set the speed-test banner's first visibility; the event
        // argument is not read.
        onBoostChange(null);
        // The listener fires when the connected animation ends. Its work runs only for a
        // connection this fragment requested, while the state is still CONNECTED.
        connectView.setOnConnectedListener(() -> {
            if (connectState == ConnectState.CONNECTED && connectPending) {
                connectPending = false;
                // Only non-members see anything here, and only while the main activity is on top.
                // If showMain reports an ad was shown, ads are disabled outside the Google channel
                // until onMainAdClose turns them back on. Otherwise the success dialog opens
                // instead.
                if (MembershipChecker.isNotMember() && ActivityStack.getInstance().isCurrentActivity(FobSs.sMainCls)) {
                    if (AdManager.getInstance().showMain()) {
                        if (!AppConfigManager.getInstance().isGoogleChannel()){
                            AdManager.getInstance().disableAds();
                        }
                    } else {
                        DialogHelper.showDialog("connectSuccess", getActivity(), ConnectSuccessDialog.class);
                    }
                }
            }
        });
        // When the view is rebuilt during an active connection, this restores the connected look
        // directly, without going through setConnectStatus.
        if (connectState == ConnectState.CONNECTED) {
            connectView.setConnectViewStatus(connectState);
            connectView.setConnectedAnim();
        }

        connectView.setOnConnectClickListener(this::onConnectClick);

        // Three columns match the three quick-start apps the list is filled with.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        cnAppAdapter = new CnAppAdapter(null);
        cnAppAdapter.openLoadAnimation(1);
        recyclerView.setAdapter(cnAppAdapter);

        // Debounced. While the connect animation is running, the wait dialog is shown instead of
        // the mode picker.
        llMode.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (connectView != null && connectView.isSpotAnimating()) {
                    LogUtils.i("click connect btn but now anim is run");
                    showWaitingDialog();
                } else {
                    DialogFragmentUtils.showDialog("LineMode", activity, LineModeDialog.class);
                }
            }
        });

        // A single-thread scheduler, so onPollTick runs on that background thread and not on the
        // main thread. A fresh one is made each time the view is created because onDestroyView
        // shuts it down.
        scheduler = new ScheduledThreadPoolExecutor(1);
        refreshTask = () -> {
            onPollTick();
        };
    }

    /**
     * Tears down in this order: unbind and destroy the helper, close the ad dialog, stop view
     * timers, record the recent line, then stop polling.
     */
    @Override
    public void onDestroyView() {
        vpnHelper.unbind();
        vpnHelper.onDestroy();
        if (null != adDialog && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        if (null != connectView) {
            connectView.cancelTimers();
        }

        // Same rule as onDisconnected. If no server-chosen line id arrived, the line captured by
        // the poll is added. Otherwise every listed line whose id equals autoLineId is added.
        // Nothing is added unless the poll reached 60 ticks.
        if(MembershipChecker.isRecentLineEnabled() && pollDone) {
            if (autoLineId == STATUS_LINE_INVALID) {
                LineManager.getInstance().addRecentLine(lastLineInfo);
            } else {
                List<LineInfo> list = LineManager.getInstance().getLineList();
                for (LineInfo l : list) {
                    if(l.id == autoLineId) {
                        LineManager.getInstance().addRecentLine(l);
                    }
                }

            }
        }
        // Reset so the next connection starts with no server-chosen line.
        autoLineId = STATUS_LINE_INVALID;

        if(null != scheduledTask) {
            scheduledTask.cancel(true);
        }
        // The scheduler accepts no more tasks after this; initViews creates a new one with the
        // next view.
        scheduler.shutdown();

        pollDone = false;
        super.onDestroyView();
    }

    /**
     * Checks run in a fixed order: a running animation shows the wait dialog; CONNECTED
     * disconnects; CONNECTING shows the wait dialog; sandbox mode refuses; otherwise a tracker
     * attempt starts and the connection begins.
     */
    public void onConnectClick() {
        if (connectView.isSpotAnimating()) {
            LogUtils.i("click connect btn but now anim is run");
            showWaitingDialog();
            return;
        }

        if (connectState == ConnectState.CONNECTED) {
            LogUtils.i("click connect btn but now state is connected, disconnecting");
            setConnectStatus(ConnectState.DISCONNECTING);
            vpnHelper.stop();
            return;
        }

        if (connectState == ConnectState.CONNECTING) {
            LogUtils.i("click connect btn but now state is connecting");
            showWaitingDialog();
            return;
        }
        // In sandbox mode a refused attempt is still logged as a complete tracker attempt (start,
        // error, finish). The forbidden text is posted as a NameHolder event.
        if (BaseApp.sandboxMode) {
            String error = getString(R.string.txt_forbidden);
            EventBus.getDefault().post(new NameHolder(error));
            ConnectionTracker.getInstance().start();
            ConnectionTracker.getInstance().markError(error);
            ConnectionTracker.getInstance().finish();
            LogUtils.w("click connect but Forbidden ");
            return;
        }
        ConnectionTracker.getInstance().start();
        clickConnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds on every start; the helper is unbound only in onDestroyView or when it is swapped.
        vpnHelper.bindVpnService();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onConnected() {
        // The line is read after the VPN is up, so getConnectedLine reflects the session just
        // opened.
        LogUtils.i("onConnected line = " + LineManager.getInstance().getConnectedLine());
        llHomeBottom.setBackground(getResources().getDrawable(R.drawable.account_img_card));
        setConnectStatus(ConnectState.CONNECTED);
        tvHomeLine.setText(LineManager.getInstance().getDisplayName());

        // The tracker attempt stays open here. checkNetAfterConnected finishes it once the network
        // check returns.
        ConnectionTracker.getInstance().markConnectOn();
        connectStatHelper.markConnectStatus(true);
        UpgradeChecker.getInstance().checkShowUpgrade();
        dismissWaitDialogWithTimeout();
        checkNetAfterConnected();

        // The grid is filled only when more than three apps exist. With five apps it shows the
        // first three; with three or fewer it stays empty.
        cnAppList.clear();
        if (QuickStartAppManager.getInstance().getAppList().size() > 3) {
            for (int i = 0; i < 3; i++) {
                cnAppList.add(QuickStartAppManager.getInstance().getAppList().get(i));
            }
        }

        cnAppAdapter.setNewData(cnAppList);
        llCnApp.setVisibility(View.VISIBLE);

        // Polling starts at once and repeats one second after each tick ends, so 60 ticks take
        // roughly a minute.
        if(MembershipChecker.isRecentLineEnabled()) {
            scheduledTask = scheduler.scheduleWithFixedDelay(refreshTask, 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onWarning(String msg) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (vpnHelper != null) {
            vpnHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCleared() {

    }

    /**
     * Maps the state to an animation: CONNECTING swaps the ripple for the spot animation,
     * CONNECTED stops the rotation, and any other state starts the ripple.
     */
    public void updateConnectView(ConnectState connectStatus) {
        if (connectStatus == ConnectState.CONNECTING) {
            LogUtils.i("start loading vpnStatus state = " + connectStatus);
            connectView.stopRipple();
            connectView.startSpotShow();
        } else if (connectStatus == ConnectState.CONNECTED) {
            connectView.stopRotation();
        } else {
            connectView.startRipple();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clickGraceEvent(BindGraceEvents.ToLogin event) {
        // Reconnects 300 ms later without setting CONNECTING or starting a tracker attempt.
        mainHandler.postDelayed(this::connectToLine, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doVPNConnect(TextHolder event) {
        // Takes the same path as a tap on the connect button, including all of its state checks.
        onConnectClick();
    }

    /** The speed-test banner shows while the boost plan is on and has test lines. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoostChange(FperfResultEvent.BoostChanged event) {
        speedTestBanner.setVisibility(AppConfigManager.getInstance().isBoostEnabled() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBannerAgain(ReloadBannerEvent event) {
        // Re-requests the banner; bannerCallback then refreshes the image.
        loadBanner();
    }

    @Override
    public void onTrafficChanged(long up, long down) {

    }

    /**
     * Translates the service's numeric states into connectState. CONNECTING is applied only when
     * it would change something, to avoid repeated view updates.
     */
    @Override
    public void onStatusChanged(int status) {
        if (status == Constants.State.CONNECTING && connectState != ConnectState.CONNECTING) {
            LogUtils.i("onVpnProcess CONNECTING = " + connectState);
            setConnectStatus(ConnectState.CONNECTING);
        }

        // ERROR and DEAD both return the UI to NORMAL and count as a failed connection. Only DEAD
        // also closes the tracker attempt with an error.
        if (status == Constants.State.ERROR || status == Constants.State.DEAD) {
            if(status == Constants.State.DEAD ) {
                LogUtils.i("onVpnProcess DEAD = " + connectState);
                ConnectionTracker.getInstance().markError("DEAD");
                ConnectionTracker.getInstance().finish();
            }

            LogUtils.i("onVpnProcess ERROR = " + connectState);
            connectStatHelper.markConnectStatus(false);
            setConnectStatus(ConnectState.NORMAL);
        }

        // Sets the field directly and plays the connected animation. This skips setConnectStatus,
        // so no notification update or connected text is applied on this path.
        if (status == Constants.State.CONNECTED && connectState == null) {
            LogUtils.i("onVpnProcess CONNECTED");
            connectState = ConnectState.CONNECTED;
            if (connectView != null) {
                connectView.setConnectViewStatus(connectState);
                connectView.setConnectedAnim();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onDisconnected(String msg) {
        LogUtils.i("onDisConnected = > " + connectState);
        // This must run before setConnectStatus overwrites the state. Only a disconnect the user
        // started (DISCONNECTING) by a non-member can lead to the review prompt.
        if (connectState == ConnectState.DISCONNECTING && MembershipChecker.isNotMember()) {
            connectStatHelper.checkShowReview();
        }
        setConnectStatus(ConnectState.NORMAL);
        if (llHomeBottom != null) {
            llHomeBottom.setBackground(null);
        }
        if (llCnApp != null) {
            llCnApp.setVisibility(View.GONE);
        }
        // A non-empty message means the connection dropped with an error, and the tracker attempt
        // is closed with it. A plain disconnect leaves the tracker alone.
        if (!TextUtils.isEmpty(msg)) {
            ConnectionTracker.getInstance().markError(msg);
            ConnectionTracker.getInstance().finish();
        }

        // Adds the recent line only if the one-minute poll completed during this connection; this
        // mirrors onDestroyView.
        if(MembershipChecker.isRecentLineEnabled() && pollDone) {
            if (autoLineId == STATUS_LINE_INVALID) {
                LineManager.getInstance().addRecentLine(lastLineInfo);
            } else {
                List<LineInfo> list = LineManager.getInstance().getLineList();
                for (LineInfo l : list) {
                    if(l.id == autoLineId) {
                        LineManager.getInstance().addRecentLine(l);
                    }
                }
            }
        }
        autoLineId = STATUS_LINE_INVALID;

        if(null != scheduledTask) {
            scheduledTask.cancel(true);
        }

        // Cleared so a later disconnect adds a line only after its own connection has been polled
        // for a full minute.
        pollDone = false;
    }

    @Override
    public void showMessage(String msg) {

    }



    /**
     * The single place where connectState changes in response to user actions and callbacks. The
     * field is updated even when the view is gone, so later checks still see the latest state.
     */
    private void setConnectStatus(ConnectState status) {
        LogUtils.i("setConnectStatus ==> " + status);
        connectState = status;
        if (null != connectView) {
            connectView.setConnectViewStatus(status);
            switch (status) {
                case NORMAL:
                    // Returning to NORMAL also closes any wait dialog and marks the notification
                    // as not connected.
                    dismissWaitDialog();
                    connectView.setStatus(getString(R.string.start_tran));
                    NotificationHelper.getInstance().update(false);
                    break;
                case CONNECTING:
                    connectView.setStatus(getString(R.string.state_connecting));
                    break;
                case CONNECTED:
                    connectView.setStatus(getString(R.string.state_connected));
                    NotificationHelper.getInstance().update(true);
                    break;
                case DISCONNECTING:
                    // While disconnecting, the button already shows the start text.
                    connectView.setStatus(getString(R.string.start_tran));
                    break;
            }
            updateConnectView(status);
        }
        // The label is refreshed on every change because the displayed line can differ from the
        // chosen one once a session is open.
        if (null != tvHomeLine) {
            tvHomeLine.setText(LineManager.getInstance().getDisplayName());
        }
    }

    /**
     * The displayed line captured on the 60th poll tick; it is used only when no server-chosen
     * line id was received.
     */
    private LineInfo lastLineInfo;
    private ScheduledExecutorService scheduler;
    private Runnable refreshTask;
    /**
     * Counts poll ticks; it resets to 0 only when it reaches 60.
     */
    private int pollCount = 0;
    /**
     * True once a connection has lasted 60 ticks; it gates the recent-line update and is cleared
     * on disconnect and teardown.
     */
    private boolean pollDone = false;
    /**
     * Id of the line the server picked for an auto connection, taken from the connect response.
     */
    private int autoLineId = STATUS_LINE_INVALID;
    /**
     * Handle to the running poll, so it can be cancelled from the 60th tick, onDisconnected or
     * onDestroyView.
     */
    private ScheduledFuture<?> scheduledTask;


    // runs once a second; after 60 ticks remembers the displayed line and stops polling
    private void onPollTick() {
        // The count is not reset on disconnect. Ticks from a connection that ended early, say
        // after 30, carry over, and the next connection reaches 60 after 30 more.
        pollCount ++;
        if(pollCount == 60) {
            pollCount = 0;
            pollDone = true;
            lastLineInfo = LineManager.getInstance().getDisplayLine();
            if(null != scheduledTask) {
                scheduledTask.cancel(true);
            }
        }
    }

    /**
     * Acts only when the wait dialog is open. The connection just finished, so the dialog is
     * closed and a toast explains the wait is over.
     */
    private void dismissWaitDialogWithTimeout() {
        if (waitDialog != null && waitDialog.isShowing()) {
            dismissWaitDialog();
            ToastUtils.showToast(getString(R.string.wait_txt2));
        }
    }

    private void showAdDialog() {
        if (adDialog == null) {
            adDialog = new BindPhoneFreeTipsDialog(activity);
        }
        if (!adDialog.isShowing()) {
            adDialog.show();
        }
    }

    private void showWaitingDialog() {
        // Does nothing before the fragment is ready, and never stacks a second dialog on one
        // already showing.
        if (!isFragmentReady()) return;
        if (waitDialog != null && waitDialog.isShowing()) {
            LogUtils.i("WaitingDialog is Showing");
            return;
        }
        LogUtils.i("show WaitingDialog");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // The dialog cannot be dismissed by back or outside taps, so the user must choose to keep
        // waiting or disconnect.
        builder.cancelable(false)
                .content(getString(R.string.wait_txt))
                .positiveText(R.string.txt_wait)
                .positiveColor(getResources().getColor(com.brivotra.shadowsocks.R.color.bg_splash))
                .negativeText(R.string.txt_disconnect)
                .negativeColor(getResources().getColor(com.brivotra.shadowsocks.R.color.text_gray))
                .onPositive((dialog, which) -> {
                    LogUtils.i(" WaitingDialog click cancel ");
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                })
                .onNegative((dialog, which) -> {
                    LogUtils.i(" WaitingDialog click disconnect state =  " + connectState);
                    // The disconnect button cancels only an attempt still in CONNECTING. It drops
                    // pending requests, closes the tracker attempt as cancelled and stops the
                    // helper. In other states it just closes the dialog.
                    if (connectState == ConnectState.CONNECTING) {
                        RequestManager.getInstance().clearRequests();
                        ConnectionTracker.getInstance().markConnectCancel();
                        ConnectionTracker.getInstance().finish();
                        setConnectStatus(ConnectState.DISCONNECTING);
                        vpnHelper.stop();
                    }
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                });
        waitDialog = builder.build();
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    /**
     * Handles a failed session request. The UI always returns to NORMAL first, even when the error
     * object is null, in which case nothing else happens.
     */
    private RequestManager.RequestCallback<RspConnect> connectCallback = new RequestManager.RequestCallback<RspConnect>() {
        @Override
        public void onError2(RequestError error) {
            if (!isFragmentReady()) return;
            setConnectStatus(ConnectState.NORMAL);
            boolean showToast = true;
            if (error == null) {
                LogUtils.w("click node result error is null ");
                return;
            }
            int errorAction = error.getAction();
            String msg = "";
            int code = error.getCode();
            if (!TextUtils.isEmpty(error.getMsg())) {
                msg = error.getMsg();
            }
            LogUtils.w("click node result error = > " + error);
            // The action tells which setup step failed, and the matching tracker mark records it.
            // A failed user-line step on a manually chosen line offers to switch to auto and
            // suppresses the toast.
            if (errorAction == RequestManager.REGISTER_CODE) {
                ConnectionTracker.getInstance().markRegister();
            } else if (errorAction == RequestManager.LOGIN_CODE) {
                ConnectionTracker.getInstance().markLogin();
            } else if (errorAction == RequestManager.MISC_INFO_CODE) {
                ConnectionTracker.getInstance().markGetMiscInfo();
            } else if (errorAction == RequestManager.LINES_CODE) {
                ConnectionTracker.getInstance().markGetLines();
            } else if (errorAction == RequestManager.USER_LINE_CODE) {
                ConnectionTracker.getInstance().markGetSession();
                if (!LineManager.getInstance().isAuto()) {
                    LogUtils.w("click node result error and lineId is user choose show ChangeToAutoConnectDialog ");
                    showChangeToAutoDialog();
                    showToast = false;
                }
            }
            ConnectionTracker.getInstance().markError(msg);
            ConnectionTracker.getInstance().finish();
            connectStatHelper.markConnectStatus(false);
            // Some error codes trigger a follow-up screen. -1 and -1089 suppress the toast; -1089
            // also shows the ad dialog. The others leave showToast unchanged. For example, 40003
            // with message "m" shows a message dialog and then also a centered toast "m" (unless
            // the user-line branch above already turned the toast off).
            switch (code) {
                case -1:
                    showToast = false;
                    break;
                case -1086:
                    LoginActivity.start(activity);
                    showToast = true;
                    break;
                case -1087:
                    new BindPhoneDialog(activity).show();
                    break;
                case -1088:
                    BindPwdActivity.start(activity);
                    break;
                case -1089:
                    showToast = false;
                    showAdDialog();
                    break;
                case 40003:
                    DialogUtils.showMessage(getActivity(), error.getMsg());
                    break;
            }

            if (!showToast) return;
            LogUtils.i("click node result error showToast msg = " + msg);
            ToastUtils.showCenteredText(activity, msg);
        }

        // The session has been granted, so it is recorded before the VPN start.
        @Override
        public void onSuccess(RspConnect rspConnect) {
            ConnectionTracker.getInstance().markGetSession();
            LogUtils.i("click node result getSession success ");
            ConnectionTracker.getInstance().putUserInfo();
            // The server's chosen line id is kept only for auto connections and a non-null
            // response. vpnHelper.connect is called either way.
            if (LineManager.getInstance().getDisplayLine().isAuto() && null != rspConnect) {
                autoLineId = rspConnect.lineId;
            }
            vpnHelper.connect(rspConnect);
        }
    };

    /**
     * Marks the request as pending so the connected listener can react once. It uses the displayed
     * line's id, which may be the auto entry. Callers set the CONNECTING state and start a tracker
     * attempt before calling this, except clickGraceEvent.
     */
    private void connectToLine() {
        connectPending = true;
        int lineId = LineManager.getInstance().getDisplayLine().id;
        LogUtils.i("toConnect lineId " + lineId);
        ConnectionTracker.getInstance().markConnectStart();
        ServerApi.clickConnect(lineId, connectCallback);
    }

    /**
     * Skipped while the wait dialog is open, so the two dialogs never stack.
     */
    private void showChangeToAutoDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            LogUtils.w("ShowChangeToAutoConnectDialog but waitDialog is showing");
            return;
        }
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false)
                    .content(getString(R.string.change_to_auto))
                    .positiveText(R.string.change)
                    .positiveColor(getResources().getColor(com.brivotra.shadowsocks.R.color.bg_splash))
                    .negativeText(R.string.change_no)
                    .negativeColor(getResources().getColor(com.brivotra.shadowsocks.R.color.text_gray))


                    .onPositive((dialog, which) -> {
                        LogUtils.i("ShowChangeToAutoConnectDialog and click yes to connect AutoLine");
                        // Choosing yes selects line -1, relabels it as auto and starts a new
                        // tracker attempt and connection, following the same order as
                        // clickConnect.
                        LineManager.getInstance().setSelectedLine(-1);
                        tvHomeLine.setText(getString(R.string.auto_select));
                        ConnectionTracker.getInstance().start();
                        setConnectStatus(ConnectState.CONNECTING);
                        ConnectionTracker.getInstance().setConnectMode(LineManager.getInstance().getConnectMode());
                        connectToLine();
                        dialog.dismiss();
                    })
                    .onNegative((dialog, which) -> {
                        LogUtils.i("ShowChangeToAutoConnectDialog and click cancel");
                        dialog.dismiss();
                    });
            builder.show();

            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception ignore) {
            LogUtils.e("");
        }
    }

    /**
     * Drops the cached line response so loadLines fetches fresh data. onChangeProtoEvent also
     * subscribes to BoolHolder, so each BoolHolder post runs both handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChange(BoolHolder event) {
        RspBase.clear(RspLine.class);
        loadLines();
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Returns early once the view is gone or the fragment is detached, since the callback can
     * arrive late.
     */
    private void refreshAd() {
        if (null == ivHomeAd || !isAdded()) {
            return;
        }

        // Only the first banner entry is used. With no entry, or a null one, the bundled image is
        // shown.
        if (bannerConfig == null || CollectionUtils.isEmpty(bannerConfig.list) || bannerConfig.list.get(0) == null) {
            ivHomeAd.setImageResource(R.drawable.pic_banner_ch);
        } else {
            Picasso.get().load(bannerConfig.list.get(0).image_url).fit().into(ivHomeAd);
        }

        if (MembershipChecker.isNotMember()){
            ivHomeAd.setVisibility(View.VISIBLE);
        }else {
            ivHomeAd.setVisibility(View.VISIBLE);
        }
        // Vendor restriction hides the banner whatever the membership branch set.
        if (AppConfigManager.getInstance().isVendorRestricted()){
            ivHomeAd.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the first banner entry. link_type 1 uses in-app links and link_type 2 opens
     * link_url in an external viewer; other types do nothing. With no banner at all, it shows a
     * toast and opens the upgrade flow.
     */
    @OnClick(R.id.iv_home_ad)
    public void onAdClick() {
        if (bannerConfig != null) {
            if (!CollectionUtils.isEmpty(bannerConfig.list) && bannerConfig.list.get(0).link_type == 1) {
                if (!PriceFormatter.isEmpty(bannerConfig.list.get(0).link_url)) {
                    String link = bannerConfig.list.get(0).link_url;
                    // Each recognized in-app link opens its screen and logs an analytics event
                    // named after it. Any unrecognized link falls through to the upgrade flow.
                    if (link.equals("transocks://goods")) {
                        EventBus.getDefault().post(new DialogEvents.UpgradeClickedEvent());
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_goods");
                    } else if (link.equals("transocks://msg")) {
                        MessageListActivity.start(getActivity());
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_msg");
                    } else if (link.equals("transocks://support")) {
                        RspAppInfo rsp = RspBase.getCache(RspAppInfo.class);
                        if (rsp != null) {
                            AppWebActivity.start(getContext(), rsp.customer_service_url);
                        } else {
                            //发现全局配置数据读取失败
                            ToastUtils.showResToast(R.string.network_timeout);

                        }
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_support");
                    } else if (link.equals("transocks://review")) {
                        // The channel name picks which of two store package names is used to open
                        // the app's store page.
                        if ("google".equals(BaseApp.channelName)) {
                            AppStoreUtils.openAppStore(getActivity(), BaseApp.getAppContext2().getPackageName(), "com.android.vending");
                        } else {
                            AppStoreUtils.openAppStore(getActivity(), BaseApp.getAppContext2().getPackageName(), "com.huawei.appmarket");
                        }
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_review");
                    } else if (link.equals("transocks://share")) {
                        LocaleUtils.shareApp(getContext());
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_share");
                    } else if (link.equals("transocks://line")) {
                        onRlLineSelectClicked();
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_line");
                    } else {
                        //默认跳转到商品页
                        EventBus.getDefault().post(new DialogEvents.UpgradeClickedEvent());
                        AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_goods");
                    }
                }
            } else if (!CollectionUtils.isEmpty(bannerConfig.list) && bannerConfig.list.get(0).link_type == 2) {
                // The analytics event is named after the merchant, or "banner_browser" when there
                // is none.
                String merchant = bannerConfig.list.get(0).merchant;
                if (!PriceFormatter.isEmpty(merchant)) {
                    AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_" + merchant);
                } else {
                    AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_browser");
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(bannerConfig.list.get(0).link_url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        } else {
            ToastUtils.showToast("网络异常，请稍后重试");
            EventBus.getDefault().post(new DialogEvents.UpgradeClickedEvent());
            AnalyticsFacade.getInstance().logEvent(getActivity(), "banner_goods");
        }
    }

    /**
     * Uses the same rule as onConnected: only more than three apps fill the grid, and then with
     * the first three.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTryCnApp(QuickStartChangedEvent event) {
        cnAppList.clear();
        if (QuickStartAppManager.getInstance().getAppList().size() > 3) {
            for (int i = 0; i < 3; i++) {
                cnAppList.add(QuickStartAppManager.getInstance().getAppList().get(i));
            }
        }

        cnAppAdapter.setNewData(cnAppList);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the banner once the host activity exists; later reloads come from
        // ReloadBannerEvent.
        loadBanner();
    }

    /**
     * Closing a non-splash ad turns ads back on, undoing the disable in the connected listener. It
     * shows the success dialog if the connection is still up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainAdClose(AdEvents.AdClosedEvent event) {
        if (!event.splash) {
            AdManager.getInstance().enableAds();
            if (connectState == ConnectState.CONNECTED) {
                DialogHelper.showDialog("connectSuccess", getActivity(), ConnectSuccessDialog.class);
            }
        }
    }

    /**
     * While the connect animation runs, the line picker is blocked behind the wait dialog.
     */
    @OnClick(R.id.rl_line_select)
    public void onRlLineSelectClicked() {
        if (connectView != null && connectView.isSpotAnimating()) {
            showWaitingDialog();
        } else {
            // Request code 10001 is matched in onActivityResult, together with result code 10002,
            // to receive the chosen line.
            startActivityForResult(new Intent(getContext(), LineRouteActivity.class), 10001);
            if (activity != null) {
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            }
        }
    }

    /**
     * Called on each BoolHolder post. It replaces the helper only when its type no longer matches
     * the mode, unbinding and destroying the old one before binding the new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeProtoEvent(BoolHolder event) {
        tvMode.setText(LocaleUtils.getCurrentLineModeShortName());
        if (LineManager.getInstance().isGtsMode()) {
            if (vpnHelper instanceof StartSSHelper) {
                LogUtils.i("renew gtsHelper");
                vpnHelper.unbind();
                vpnHelper.onDestroy();
                vpnHelper = new VpnConnector(activity, this);
                vpnHelper.bindVpnService();
            }

        } else {
            if (vpnHelper instanceof VpnConnector) {
                LogUtils.i("renew ssHelper");
                vpnHelper.unbind();
                vpnHelper.onDestroy();
                vpnHelper = new StartSSHelper(activity, this);
                vpnHelper.bindVpnService();
            }
        }
        // Drops the cached connect response so the next connection requests a fresh session for
        // the new mode.
        RspBase.clear(RspConnect.class);
        // A true value reconnects 300 ms later, as a new tracker attempt marked as a mode change.
        if (event.value) {
            mainHandler.postDelayed(() -> {
                LogUtils.i("ChangeProtoEvent to connect ");
                setConnectStatus(ConnectState.CONNECTING);
                ConnectionTracker.getInstance().start();
                ConnectionTracker.getInstance().markChangeMode();
                ConnectionTracker.getInstance().setConnectMode(LineManager.getInstance().getConnectMode());
                connectToLine();
            }, 300);
        }
    }

    /**
     * If connected, it asks for confirmation before switching. A yes stops a running VPN, stores
     * the mode and posts BoolHolder(true), which makes onChangeProtoEvent reconnect. When not
     * connected, it stores a non-null mode and posts the same event at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChange(LineModeWrapper.LineModeHolder event) {
        LineMode lineMode = event.mode;
        LogUtils.i("changeLine mode to =  " + lineMode);
        if (connectState == ConnectState.CONNECTED) {
            LogUtils.i("changeLine mode but has connected show tipsDialog  ");
            DialogUtils.showFullDialog(activity, "", getString(R.string.mode_change_txt),
                    true, true, getString(R.string.yes), getString(R.string.no),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            LogUtils.i("changeLine mode tipsDialog click yes and dealSelectedMode " + lineMode.name());
                            if (vpnHelper.isVpnRunning()) {
                                vpnHelper.stop();
                            }
                            LineManager.getInstance().setLineMode(lineMode);
                            EventBus.getDefault().post(new BoolHolder(true));
                            dialog.dismiss();
                        }
                    }, (dialog, which) -> {
                        LogUtils.i("changeLine mode tipsDialog click no");
                        dialog.dismiss();
                    });
        } else {
            LogUtils.i("changeLine mode and send changeProtoEvent  ");
            if (lineMode != null) {
                LineManager.getInstance().setLineMode(lineMode);
            }
            EventBus.getDefault().post(new BoolHolder(true));
        }
    }

    @OnClick(R.id.tv_feedback)
    public void onIvFeedbackClicked() {
        // Opens customer service from the cached app info; without that cache, only a timeout
        // toast is shown.
        RspAppInfo rsp = RspBase.getCache(RspAppInfo.class);
        if (rsp != null) {
            AppWebActivity.start(getContext(), rsp.customer_service_url);
        } else {
            ToastUtils.showResToast(R.string.network_timeout);
        }
    }

    @OnClick(R.id.ll_cn_app)
    public void onLlCnAppClicked() {
        QuickStartActivity.start(getActivity());
    }

    /**
     * Handles the line picker's result. Picking the line already connected does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && resultCode == 10002) {
            int lineId = data.getIntExtra("lineId", -1);
            String lineName = data.getStringExtra("lineName");
            LogUtils.i("changeLine lineId = " + lineId + " | lineName = " + lineName);
            LineInfo line = LineManager.getInstance().getConnectedLine();
            if (line != null && line.getId() == lineId) {
                LogUtils.i("changeLine but the line same ");
                return;
            }
            // Mid-connection, the current tracker attempt is kept and marked as a line change.
            // Otherwise a new attempt starts here.
            changeLinePending = false;
            if (connectState == ConnectState.CONNECTING) {
                changeLinePending = true;
            } else {
                ConnectionTracker.getInstance().start();
            }
            // A running VPN is stopped first. The 250 ms delay gives the stop time to begin before
            // the new line is selected and connected.
            if (vpnHelper.isVpnRunning()) {
                LogUtils.i("changeLine but now is connecting or connected ,  stop first ~");
                vpnHelper.stop();
            }
            mainHandler.postDelayed(() -> {
                LineManager.getInstance().setSelectedLine(lineId);
                if (!TextUtils.isEmpty(lineName)) {
                    LogUtils.i("changeLine and refresh lineName name = " + lineName);
                    tvHomeLine.setText(lineName);
                }
                setConnectStatus(ConnectState.CONNECTING);
                if (changeLinePending) {
                    ConnectionTracker.getInstance().markChangeLine();
                }
                ConnectionTracker.getInstance().setConnectMode(LineManager.getInstance().getConnectMode());
                connectToLine();
            }, 250);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopConnect(StopConnectEvent event) {
        // Stops the helper whatever connectState holds; the resulting callbacks update the state.
        if (null != vpnHelper) {
            vpnHelper.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackHome(BackHomeEvent event) {
        // Reloads lines and requests misc info with no callback, so that result is not handled
        // here.
        loadLines();
        ServerApi.getMisInfo(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginStateEvent event) {
        // Acts only on a successful login with the recent-line feature on. An auto selection is
        // reset to -2 and relabelled as auto.
        if (event != null && event.flag
                && MembershipChecker.isRecentLineEnabled()) {
            if (LineManager.getInstance().isAuto()) {
                LineManager.getInstance().setSelectedLine(-2);
                tvHomeLine.setText(getString(R.string.auto_select));
            }
        }
    }
}
