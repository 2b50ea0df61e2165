/*
 * Base for the app's content fragments. onCreateView inflates the subclass layout, onViewCreated
 * binds its views with ButterKnife, and onCreate subscribes the fragment to the default EventBus.
 * A single loading dialog is shown through LoadingDialogHelper; either the subclass or onDestroy
 * hides it. onDestroy also unbinds views, unsubscribes and clears the main-thread Handler.
 * onActivityCreated makes the status bar translucent and switches it to light mode.
 */
package com.belmemex.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.utils.LoadingDialogHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Captured once, in onCreate.
     */
    public Activity activity;
    /**
     * The host activity window's decor view, set in onAttach.
     */
    public View decorView;
    public Unbinder unbinder;
    public LayoutInflater inflater;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recently shown loading dialog, which is the one hideLoading dismisses.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = LayoutInflater.from(getActivity());
        // The isRegistered check prevents a second registration. EventBus throws when a class has
        // no @Subscribe methods, and the empty catch absorbs that, so subclasses without
        // subscribers still work.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected abstract int getLayoutResId();

    @Override
    public void onDestroy() {
        // Teardown order is: unbind views, dismiss the loading dialog, unsubscribe, then drop
        // pending handler work, so nothing posted earlier touches the nulled view fields.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        hideLoading();
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 系统View初始化完成
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ButterKnife.bind runs the matching _ViewBinding constructor (for example
        // OrderFragment_ViewBinding), which throws if a required id is missing. Subclasses call
        // super first so their fields are set.
        unbinder = ButterKnife.bind(this, view);

    }

    protected boolean isFragmentReady() {
        return isAdded() && getActivity() != null;
    }

    protected void showLoading() {
        showLoadingDialog(getString(R.string.loading), true);
    }

    protected void showLoadingDialog(String message, boolean can) {
        // Skipped when detached; loadingDialog then keeps its previous value.
        if (getActivity() == null) {
            return;
        }
        loadingDialog = LoadingDialogHelper.show(getActivity(), message, can);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            QMUIStatusBarHelper.translucent(getActivity());
            QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        }
    }

    protected void showLoadingCancelable(boolean can) {
        showLoadingDialog(getString(R.string.loading), can);
    }

    protected void hideLoading() {
        LoadingDialogHelper.dismiss(loadingDialog);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        decorView = activity.getWindow().getDecorView();
    }
}
