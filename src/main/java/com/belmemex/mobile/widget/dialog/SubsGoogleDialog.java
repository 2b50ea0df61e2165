/*
 * Offers subscription help in a centered dialog with three actions: close, open the Play Store
 * subscription page, and open the customer service page taken from cached app info. The Play
 * action queries current purchases through the billing utility and picks the SKU of a purchase
 * belonging to this app's package. If it finds one, it builds the page URL with sku and package
 * query parameters; otherwise it opens the page without them.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.tordevio.billingclient.util.GoogleBillingUtil;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.belmemex.mobile.fragment.BaseBottomDialogFragment;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class SubsGoogleDialog extends BaseBottomDialogFragment {

    @Override
    protected void configureWindow(WindowManager.LayoutParams attr) {
        // Full screen width, height fitted to content, centered on screen.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.CENTER;
    }

    @OnClick({R.id.iv_close})
    public void onDialogCloseClicked() {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_subs_google;
    }

    @Override
    protected void initViews() {

    }

    @OnClick({R.id.ll_google_subs})
    public void onGoogleSubsClicked() {
        List<Purchase> purchasesList =
                GoogleBillingUtil.getInstance().build(getActivity())
                        .queryPurchases(getActivity());
        // Stays empty when no purchase matches, which selects the plain subscriptions URL below.
        String targetSku = "";
        String packageName = DeviceUtils.getAppPackageName();
        if (!CollectionUtils.isEmpty(purchasesList)) {
            // Each matching purchase overwrites targetSku, so with two matches the later one in
            // the list wins.
            for (Purchase purchase : purchasesList) {
                // If getPackageName() returns null for a purchase, this equals call throws.
                if (purchase.getPackageName().equals(packageName)) {
                    targetSku = purchase.getSku();
                }
            }
        }
        String url = "";
        if (!TextUtils.isEmpty(targetSku)) {
            // For example, SKU "s1" and package "p" append "?sku=s1&package=p" to the
            // subscriptions page address.
            url = new StringBuffer()
                    .append("https://play.google.com/store/account/subscriptions")
                    .append("?sku=")
                    .append(targetSku)
                    .append("&package=")
                    .append(packageName)
                    .toString();
        } else {
            url = "https://play.google.com/store/account/subscriptions";
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }


    @OnClick({R.id.ll_custom_service})
    public void onCustomServiceClicked() {
        // Nothing happens when no app info has been cached yet.
        RspAppInfo appCache = (RspAppInfo) RspBase.getCache(RspAppInfo.class);
        if (appCache != null)
        AppWebActivity.start(getActivity(), appCache.customer_service_url);
    }


}
