package com.brivotra.shadowsocks.ui.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.utils.LoadingDialogHelper;

/**
 * Base fragment holding one loading dialog at a time and a main-thread Handler whose pending work
 * is dropped in onDestroy.
 */
public class BaseLoadingFragment extends Fragment {
	private Dialog loadingDialog;
	protected Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every callback and message, so posted work cannot run against a
		// torn-down fragment.
		handler.removeCallbacksAndMessages(null);
	}

	protected boolean isReady() {
		// Both checks must hold; getActivity() being null means there is nothing to show a dialog on.
		return isAdded() && getActivity() != null;
	}

	protected void showLoading() {
		showLoadingDialog(getString(R.string.loading), true);
	}

	protected void showLoadingDialog(String message, boolean cancelable) {
		if (getActivity() == null) {
			return;
		}
		// Only the last dialog is kept, so showing twice without dismissing leaves the earlier one
		// unreachable from here.
		loadingDialog = LoadingDialogHelper.show(getActivity(), message, cancelable);
	}

	protected void showLoadingCancelable(boolean cancelable) {
		showLoadingDialog(getString(R.string.loading), cancelable);
	}

	protected void dismissLoading() {
		// loadingDialog stays null until a dialog has been shown.
		LoadingDialogHelper.dismiss(loadingDialog);
	}
}
