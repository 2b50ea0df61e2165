package com.brivotra.shadowsocks.ui.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.utils.LoadingDialogHelper;

/**
 * Base fragment holding one loading dialog at a time and a main-thread Handler whose pending work
 * is dropped in G0.
 */
public class BaseLoadingFragment extends Fragment {
	private Dialog loadingDialog;
	protected Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void G0() {
		super.G0();
		// Passing null removes every callback and message, so posted work cannot run against a
		// torn-down fragment.
		handler.removeCallbacksAndMessages(null);
	}

	protected boolean isReady() {
		// Both checks must hold; f() being null means there is nothing to show a dialog on.
		return i0() && f() != null;
	}

	protected void showLoading() {
		showLoadingDialog(getString(R.string.loading), true);
	}

	protected void showLoadingDialog(String message, boolean cancelable) {
		if (f() == null) {
			return;
		}
		// Only the last dialog is kept, so showing twice without dismissing leaves the earlier one
		// unreachable from here.
		loadingDialog = LoadingDialogHelper.show(f(), message, cancelable);
	}

	protected void showLoadingCancelable(boolean cancelable) {
		showLoadingDialog(getString(R.string.loading), cancelable);
	}

	protected void dismissLoading() {
		// loadingDialog stays null until a dialog has been shown.
		LoadingDialogHelper.dismiss(loadingDialog);
	}
}
