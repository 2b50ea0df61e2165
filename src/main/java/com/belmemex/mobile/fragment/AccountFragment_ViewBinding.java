/*
 * Wires and releases AccountFragment's views: the constructor looks up each id under the given
 * root view and assigns the result to the matching field, and unbind sets them all back to null.
 * The constructor has to run before the fragment uses its views, and unbind works only once per
 * binding.
 */
package com.belmemex.mobile.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;

public class AccountFragment_ViewBinding implements Unbinder {
	private AccountFragment target;

	@UiThread
	public AccountFragment_ViewBinding(AccountFragment target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing or the view has another type; the quoted string
		// names the field in that error.
		target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		target.tvWarnningText = Utils.findRequiredViewAsType(source, R.id.tv_warnning_text, "field 'tvWarnningText'", TextView.class);
		target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
		target.tvVip = Utils.findRequiredViewAsType(source, R.id.tv_vip, "field 'tvVip'", TextView.class);
		target.tvNor = Utils.findRequiredViewAsType(source, R.id.tv_nor, "field 'tvNor'", TextView.class);
		target.tvVipStatus = Utils.findRequiredViewAsType(source, R.id.tv_vip_status, "field 'tvVipStatus'", TextView.class);
		target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rl_user_info, "field 'rlUserInfo'", RelativeLayout.class);
		target.btnBuy = Utils.findRequiredViewAsType(source, R.id.btn_buy, "field 'btnBuy'", Button.class);
		target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
		target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AccountFragment target = this.target;
		// A second unbind call throws, because target is cleared here before the fields are.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clears every field set in the constructor, so AccountFragment must not touch these views
		// after unbinding.
		target.titleBar = null;
		target.recyclerView = null;
		target.tvWarnningText = null;
		target.tvUserId = null;
		target.tvVip = null;
		target.tvNor = null;
		target.tvVipStatus = null;
		target.rlUserInfo = null;
		target.btnBuy = null;
		target.llContent = null;
		target.llError = null;
	}
}
