/*
 * Binds each AppInfo to an item_cn_app row through BaseQuickAdapter, using the icon drawable and
 * the name the item already holds.
 */
package com.belmemex.mobile.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.belmemex.mobile.R;
import com.belmemex.mobile.common.LocaleUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordevio.core.entity.AppInfo;

import java.util.List;

/**
 * Quick-start row of the Home tab: app icon and name; a tap launches the app.
 */
public class CnAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public CnAppAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.item_cn_app, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppInfo item) {
        helper.setImageDrawable(R.id.iv_app_icon, item.getIcon());
        helper.setText(R.id.tv_title, item.getAppName());
        // The listener is set again every time a row is bound, so a recycled row launches the
        // package of the item it currently shows.
        helper.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleUtils.launchPackage(v.getContext(), item.getPackageName());
            }
        });
    }
}
