/*
 * Presents subscription options: Play Store subscription management, PayPal, Alipay, a support web
 * page, and close. Each payment row opens the provider's app when some app answers that provider's
 * URI scheme, and otherwise opens the provider's website in a browser. The Play row builds its URL
 * from the app's matching purchase, with sku and package parameters only when one is found.
 * initViews hides the Play row for one distribution channel, which needs llGoogleSubs to be bound
 * before it runs.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.tordevio.billingclient.util.GoogleBillingUtil;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.fragment.BaseBottomDialogFragment;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class SubsOfficalDialog extends BaseBottomDialogFragment {

    /**
     * The only bound field, needed so initViews can hide the row; the other rows are wired only
     * through click handlers.
     */
    @BindView(R.id.ll_google_subs)
    LinearLayout llGoogleSubs;

    @Override
    protected void configureWindow(WindowManager.LayoutParams attr) {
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
        return R.layout.dialog_subs_offical;
    }

    @Override
    protected void initViews() {
        // 针对华为不显示谷歌购买按钮
        if ("huawei".equals(DeviceUtils.getChannel())) llGoogleSubs.setVisibility(View.GONE);
    }

    @OnClick({R.id.ll_google_subs})
    public void onGoogleSubsClicked() {
        List<Purchase> purchasesList =
                GoogleBillingUtil.getInstance().build(getActivity())
                        .queryPurchases(getActivity());
        // Remains empty without a matching purchase, which selects the URL without query
        // parameters.
        String targetSku = "";
        String packageName = DeviceUtils.getAppPackageName();
        if (!CollectionUtils.isEmpty(purchasesList)) {
            // A later matching purchase overwrites an earlier one's SKU.
            for (Purchase purchase : purchasesList) {
                // This equals call throws if getPackageName() returns null.
                if (purchase.getPackageName().equals(packageName)) {
                    targetSku = purchase.getSku();
                }
            }
        }
        String url = "";
        if (!TextUtils.isEmpty(targetSku)) {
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

    @OnClick({R.id.ll_paypal_subs})
    public void onPaypalSubsClicked() {
        // Returns early when the fragment has no Context, since both branches below need one.
        if (getContext() == null) return;
        // When the check passes the app is launched by package name; otherwise the PayPal website
        // opens through ACTION_VIEW.
        if (isPaypalInstalled(getContext())) {
            LocaleUtils.launchPackage(getContext(), "com.paypal.android.p2pmobile");
        } else {
            Uri uri = Uri.parse("https://www.paypal.com");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    // An app handling the PayPal URI scheme counts as installed
    public static boolean isPaypalInstalled(Context context) {
        // A null context gives false; otherwise the result is false when resolveActivity finds no
        // installed activity for the URI.
        if (context == null) return false;
        Uri uri = Uri.parse("paypal://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    // An app handling the Alipay URI scheme counts as installed
    public static boolean isAlipayInstalled(Context context) {
        // Same check as isPaypalInstalled with the Alipay scheme: false for a null context or when
        // no activity resolves.
        if (context == null) return false;
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @OnClick({R.id.ll_custom_service})
    public void onCustomServiceClicked() {
        if (getContext() == null) return;
        // Opens a fixed support page in a browser, without the cached app info that
        // SubsGoogleDialog reads.
        Uri uri = Uri.parse("https://www.support-site.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    @OnClick({R.id.ll_alipay_subs})
    public void onAlipaySubsClicked() {
        // Unlike the PayPal path there is no null check on getContext() here; the install check returns
        // false for null and the browser branch then calls getContext() again.
        if (isAlipayInstalled(getContext())) {
            // Launched by package name once the scheme check has found a handling app.
            LocaleUtils.launchPackage(getContext(), "com.eg.android.AlipayGphone");
        } else {
            Uri uri = Uri.parse("https://d.alipay.com");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }
}
