/*
 * Gives each screen a fixed lifecycle order. onCreate registers the activity with the default
 * EventBus after the platform setup. onDestroy works in reverse before calling super: it closes
 * the loading dialog, removes the bus registration, then drops everything queued on the handler.
 * All loading calls go through showLoadingWithText, which closes the previous dialog first, so
 * loadingDialog refers to at most one dialog.
 */
package com.belmemex.mobile.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.utils.LoadingDialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: EventBus registration for the activity's lifetime, a main-thread
 * handler whose pending work is dropped on destroy, and one tracked loading dialog.
 */
public class BaseForNormalActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread posts
     * them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeat call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Every posted event reaches subclasses through logEventBus. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        logEventBus(event);
    }

    protected void logEventBus(Object event) {
    }

    public void showLoading() {
        showLoadingWithText(getString(R.string.loading), true);
    }

    public void showLoadingWithResId(int resId, boolean cancelable) {
        showLoadingWithText(getString(resId), cancelable);
    }

    public void showLoadingWithText(String text, boolean cancelable) {
        // Once the activity is finishing, the request is dropped and no dialog is opened.
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        loadingDialog = LoadingDialogHelper.show(this, text, cancelable);
    }

    public void dismissLoading() {
        // Clearing the field afterwards means a second call, such as the one in onDestroy, hands
        // the helper null rather than the old dialog.
        LoadingDialogHelper.dismiss(loadingDialog);
        loadingDialog = null;
    }
}
