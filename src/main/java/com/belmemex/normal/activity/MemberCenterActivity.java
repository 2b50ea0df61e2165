/*
 * Shows the membership screen: account identity and membership expiry at the top, a horizontal
 * list of purchasable goods, and buy buttons that start a store purchase or open a backup payment
 * page. On create, the billing helper is connected and goods are fetched from the server and
 * cached. The store product ids taken from those goods drive purchase and product-detail queries,
 * and the returned prices are written back into the cached goods. Each time splitGoods runs, it
 * re-reads that cache, splits the goods into subscription and one-time lists, and shows the list
 * chosen by the showSubscription flag with its first item selected.
 */
package com.belmemex.normal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.util.ToastUtils;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.activity.LoginActivity;
import com.belmemex.mobile.activity.OrderListActivity;
import com.belmemex.mobile.activity.PayResultActivity;
import com.belmemex.mobile.activity.UserInfoActivity;
import com.belmemex.mobile.adapter.GoodsGoogleAdapter;
import com.belmemex.mobile.common.UrlJumper;
import com.belmemex.mobile.common.ViewBackgroundUtils;
import com.belmemex.mobile.data.PaySuccessEvent;
import com.belmemex.mobile.payment.BillingFactory;
import com.belmemex.mobile.payment.BillingHelper;
import com.belmemex.mobile.payment.PurchaseListener;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.normal.R;
import com.google.gson.Gson;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.event.MisInfoUpdateEvent;
import com.brivotra.shadowsocks.logupload.UpgradeReporter;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.MathUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.widget.HorizontalListView;
import com.brivotra.shadowsocks.widget.dialog.DialogBuilder;
import com.brivotra.shadowsocks.widget.dialog.DialogClickListener;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCenterActivity extends BaseForNormalActivity implements View.OnClickListener {

    private TextView idText;
    private TextView dateText;
    private LinearLayout normalLayout;
    private RelativeLayout vipLayout;
    private TextView nameText;
    private ImageView selectImage;
    private LinearLayout singleBuyLayout;
    private HorizontalListView listView;
    /**
     * The list the adapter shows. refreshDisplayedGoods refills it in place, and list-click
     * positions passed to selectGoods index into it.
     */
    private List<GoodsInfo> displayedGoods = new ArrayList<>();
    private GoodsGoogleAdapter adapter;
    private BillingHelper billingHelper;
    private TextView warningText;
    private AppCompatTextView remainText;
    /**
     * The goods that a purchase and the pay result screen use. Only selectGoods sets it.
     */
    private GoodsInfo selectedGoods;
    private LinearLayout buyLayout;
    private LinearLayout changeLayout;
    private LinearLayout bottomLayout;
    /**
     * Filled by splitGoods with cached goods whose type is "subscription". oneTimeGoods below
     * receives every other type.
     */
    private List<GoodsInfo> subscriptionGoods = new ArrayList<>();
    private List<GoodsInfo> oneTimeGoods = new ArrayList<>();
    /**
     * Chooses which list is displayed. toggleSubscription flips it, but splitGoods resets it to
     * whether subscription goods exist, so each later splitGoods call overrides a manual toggle.
     */
    boolean showSubscription = true;
    /**
     * Set by either goods callback, so the delayed loading dialog is skipped when the response
     * came back within a second.
     */
    private boolean goodsLoaded;

    /**
     * Marks only the item at pos as selected and clears the rest, then rebinds the adapter with
     * the current mode. pos must be within displayedGoods. On an empty list it returns early and
     * leaves the previous selectedGoods in place.
     */
    private void selectGoods(int pos) {
        if (CollectionUtils.isEmpty(displayedGoods)) {
            return;
        }
        selectedGoods = displayedGoods.get(pos);
        for (int i = 0; i < displayedGoods.size(); i++) {
            if (i == pos) {
                displayedGoods.get(i).setSelect(true);
            } else {
                displayedGoods.get(i).setSelect(false);
            }
        }
        adapter.setGoods(displayedGoods, showSubscription);
    }

    private void gotoLogin() {
        LoginActivity.start(this);
    }

    /**
     * The listener receives product details and purchase completion. loadGoods relies on
     * billingHelper being created here first.
     */
    private void initBilling() {
        billingHelper = BillingFactory.create(this);
        billingHelper.startConnection();
        billingHelper.setPurchaseListener(billingListener);

    }

    /**
     * Shows a loading dialog only if no response has arrived after 1000 ms. It then fetches goods,
     * caches them and hands their store ids to billing.
     */
    private void loadGoods() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!goodsLoaded) {
                    showLoadingWithResId(R.string.loading, true);
                }
            }
        }, 1000l);
        ServerApi.getGoods("boost_service_pack", new RequestManager.RequestCallback<RspGoods>() {
            @Override
            public void onSuccess(RspGoods rspGoods) {
                goodsLoaded = true;
                dismissLoading();
                // Caching makes this response the one that splitGoods and onSkuDetails read
                // through RspBase.getCache.
                rspGoods.setCache();
                List<String> productIds = new ArrayList<>();
                List<String> subIds = new ArrayList<>();
                for (int i = 0; i < rspGoods.getGoods().size(); i++) {
                    GoodsInfo goodsInfo = rspGoods.getGoods().get(i);
                    // Goods without a store product id are left out of billing queries, but
                    // splitGoods still lists them.
                    if (!TextUtils.isEmpty(goodsInfo.getGoogle_product_id())) {
                        // "boost_service" ids go to in-app products and "subscription" ids to
                        // subscriptions; any other type goes to neither. For example, subscription
                        // A, boost_service B and another type C give ids [B] and subs [A].
                        if ("boost_service".equals(goodsInfo.getType())) {
                            productIds.add(goodsInfo.getGoogle_product_id());
                        }
                        if ("subscription".equals(goodsInfo.getType())) {
                            subIds.add(goodsInfo.getGoogle_product_id());
                        }
                    }

                }
                String[] ids = new String[productIds.size()];
                for (int i = 0; i < productIds.size(); i++) {
                    ids[i] = productIds.get(i);
                }
                String[] subs = new String[subIds.size()];
                for (int i = 0; i < subIds.size(); i++) {
                    subs[i] = subIds.get(i);
                }
                // Ids must be set before the queries. The detail query answers through
                // billingListener.onSkuDetails.
                billingHelper.setProductIds(ids, subs);
                billingHelper.queryPurchases();
                billingHelper.queryProductDetails();

                // Shows the cached goods immediately, before store prices arrive.
                splitGoods();

            }

            @Override
            public void onError2(RequestError error) {
                goodsLoaded = true;
                dismissLoading();
                // A toast appears only when the error has a message and a code other than -1.
                if (error != null && error.getCode() != -1 && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showText(MemberCenterActivity.this, error.getMsg());
                }
                // Falls back to whatever goods an earlier success cached; with no cache,
                // splitGoods does nothing.
                splitGoods();
            }
        });
    }

    /**
     * After a successful fetch the account area is redrawn from the cache. Errors are ignored, so
     * the last drawn state stays.
     */
    private void loadMisInfo() {
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onSuccess(RspMisInfo rspMisInfo) {
                refreshUserInfo();
            }

            @Override
            public void onError2(RequestError error) {

            }
        });
    }

    /**
     * Shows subscription goods only when the flag is set and that list is non-empty; otherwise it
     * shows one-time goods. The first item is always selected.
     */
    private void refreshDisplayedGoods() {
        displayedGoods.clear();
        if (showSubscription && !CollectionUtils.isEmpty(subscriptionGoods)) {
            displayedGoods.addAll(subscriptionGoods);
        } else {
            displayedGoods.addAll(oneTimeGoods);
        }
        selectGoods(0);
    }

    /**
     * A missing cache or an empty goods list returns without touching the lists or any layout.
     */
    private void splitGoods() {
        RspGoods rspGoods = RspBase.getCache(RspGoods.class);
        if (rspGoods == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(rspGoods.goods)) {
            subscriptionGoods.clear();
            oneTimeGoods.clear();
            for (GoodsInfo goodsInfo : rspGoods.goods) {
                if ("subscription".equals(goodsInfo.getType())) {
                    subscriptionGoods.add(goodsInfo);
                } else {
                    oneTimeGoods.add(goodsInfo);
                }
            }
        } else {
            return;
        }
        if (!CollectionUtils.isEmpty(subscriptionGoods) || !CollectionUtils.isEmpty(oneTimeGoods)) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // When only one kind of goods exists, the buy and change rows are hidden and the single
        // buy button is shown: red for one-time goods, yellow for subscriptions. When both kinds
        // exist, these layouts keep their current state.
        if (CollectionUtils.isEmpty(subscriptionGoods) && !CollectionUtils.isEmpty(oneTimeGoods)) {
            buyLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            singleBuyLayout.setVisibility(View.VISIBLE);
            singleBuyLayout.setBackgroundColor(ContextCompat.getColor(MemberCenterActivity.this, R.color.red_price));
        } else if (CollectionUtils.isEmpty(oneTimeGoods)&&!CollectionUtils.isEmpty(subscriptionGoods)){
            buyLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            singleBuyLayout.setVisibility(View.VISIBLE);
            singleBuyLayout.setBackgroundColor(ContextCompat.getColor(MemberCenterActivity.this, R.color.yellow_price));
        }
        if (CollectionUtils.isEmpty(subscriptionGoods)) {
            showSubscription = false;
        } else {
            showSubscription = true;
        }
        refreshDisplayedGoods();
    }

    PurchaseListener billingListener = new PurchaseListener() {
        @Override
        public void onSkuDetails(JSONArray result) {
            RspGoods rspGoods = RspBase.getCache(RspGoods.class);
            if (CollectionUtils.isEmpty(rspGoods.goods)) {
                return;
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj;
                try {
                    obj = result.getJSONObject(i);
                    String productId = obj.optString("sku");
                    String price = obj.optString("price");
                    String micros = obj.optString("micros_price");
                    String str = obj.optString("price_currency_code");
                    // store prices are given in micro units
                    double microDouble = MathUtils.divide(Double.valueOf(micros), 1000000);
                    for (GoodsInfo goodsInfo : rspGoods.goods) {
                        if (productId.equals(goodsInfo.getGoogle_product_id())) {
                            goodsInfo.setPrice_currency_code(str);
                            goodsInfo.setLocal_price(price);
                            goodsInfo.setGp_price(microDouble);
                            // Computed as regular_price times the store amount divided by
                            // present_price. For example, regular 20, store 5 and present 10 give
                            // 10, stored as the currency code, a space, then that number.
                            double exchangePrice = MathUtils.divide(MathUtils.multiply(goodsInfo.getRegular_price(), microDouble), goodsInfo.getPresent_price());
                            goodsInfo.setExchange_price(str + " " + exchangePrice);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Pairs each item with a differently typed item whose related_good_id equals its id. A
            // text is added only when both have store amounts above zero and those amounts differ.
            for (GoodsInfo g : rspGoods.goods) {
                for (GoodsInfo goodsInfo : rspGoods.goods) {
                    if (!g.getType().equals(goodsInfo.getType())) {
                        if (g.getId() == goodsInfo.getRelated_good_id()) {
                            if (g.getGp_price() > 0 && goodsInfo.getGp_price() > 0 && g.getGp_price() != goodsInfo.getGp_price()) {
                                StringBuffer str = new StringBuffer();
                                // A subscription item gets the discount_a text when
                                // MathUtils.ratio of the other amount over its own is above 1. A
                                // one-time item gets discount_b when ratio of its own amount over
                                // the other's is at least 1.
                                if ("subscription".equals(g.getType())) {
                                    str.append(getString(R.string.discount_a)).append(" ").append(g.getPrice_currency_code()).append(" ");
                                    double d = MathUtils.ratio(goodsInfo.getGp_price(), g.getGp_price());
                                    if (d > 1) {
                                        str.append(d);
                                        g.setExchange_src(str.toString());
                                    }
                                } else {
                                    str.append(getString(R.string.discount_b)).append(" ").append(g.getPrice_currency_code()).append(" ");
                                    double d = MathUtils.ratio(g.getGp_price(), goodsInfo.getGp_price());
                                    if (d >= 1) {
                                        str.append(d);
                                        g.setExchange_src(str.toString());
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // The priced goods are re-cached and also saved as JSON under "GOODS" in shared
            // preferences, then the list is redrawn with the new prices.
            rspGoods.setCache();
            Gson gson = new Gson();
            SharedPrefsUtil.put(MemberCenterActivity.this, "GOODS", gson.toJson(rspGoods));

            splitGoods();

        }

        @Override
        public void onPurchaseComplete(String orderId, String token) {
            UpgradeReporter.getInstance().reportUpgrade(true);
            PayResultActivity.startWithGoods(MemberCenterActivity.this, selectedGoods, orderId, token);

        }

        @Override
        public void onBillingReady() {

        }

        @Override
        public void onPurchaseResult(int code, RspPlay result) {

        }

        @Override
        public void onError(int action, String orderId, String err) {

        }

        @Override
        public void onOrderResult(int action, OrderInfo result) {

        }


    };

    /**
     * A null context is ignored.
     */
    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }

        Intent i = new Intent(ctx, MemberCenterActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Redraws the account area from cached user info. The name row appears only with cached info
     * and password login, preferring cc followed by phone, then email. If neither is set, the row
     * stays visible with its old text.
     */
    private void refreshUserInfo() {
        RspMisInfo misInfo = RspBase.getCache(RspMisInfo.class);
        if (misInfo != null && RspMisInfo.isPswLogin()) {
            nameText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(misInfo.phone)) {
                nameText.setText(String.format("%s%s", misInfo.cc, misInfo.phone));
            } else if (!TextUtils.isEmpty(misInfo.email)) {
                nameText.setText(misInfo.email);
            }

        } else {
            nameText.setVisibility(View.GONE);
        }
        // Falls back to the no_login string when there is no cached info or no nick.
        String defaultId = getString(R.string.no_login);
        if (misInfo != null) {
            if (!TextUtils.isEmpty(misInfo.nick)) {
                defaultId = misInfo.nick;
            }
        }
        idText.setText(defaultId);
        // Members see the expiry view; everyone else sees the normal view.
        if (MembershipChecker.isMember()) {

            normalLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            if (misInfo != null) {
                if (!TextUtils.isEmpty(misInfo.expire_at)) {
                    dateText.setText(misInfo.expire_at);
                }
                HashMap<String, String> result = misInfo.getExpireLeft(this);
                String left = "";
                String unit = "";
                if (result != null && !TextUtils.isEmpty(result.get("value"))) {
                    left = result.get("value");
                }
                if (result != null && !TextUtils.isEmpty(result.get("key"))) {
                    unit = result.get("key");
                }
                // Builds the left prefix, value and unit, then enlarges the value to 40 dp and
                // colours it yellow. For example, value "12" with unit "days" styles just "12".
                // indexOf finds the first occurrence of the value; an empty value gives a
                // zero-length span that styles nothing.
                String leftStr = getString(R.string.left) + left + unit;
                int start = leftStr.indexOf(left);
                int end = start + left.length();
                SpannableString ss = new SpannableString(leftStr);
                ss.setSpan(new AbsoluteSizeSpan(40, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.yellow_price)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                remainText.setText(ss);
                // Auto-sizing is applied after the text, shrinking it between 8 and 15 sp in 1 sp
                // steps to fit.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(remainText, AppCompatTextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(remainText, 8, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            }

        } else {
            normalLayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the two document titles inside the agreement text white and clickable, each opening
     * its page in the in-app web screen. Both titles must occur in the source text, since indexOf
     * returns -1 otherwise and setSpan rejects a negative start.
     */
    private void initAgreement() {
        final String source = getString(R.string.subcribe_text);
        final String ppTitle = getString(R.string.subcribe_proto);
        final String privacyTitle = getString(R.string.privacy_proto);

        final String ppUrl = "https://www.vpn-service.example/membership.html";
        final String privacyLink = "https://www.vpn-service.example/privacy.html";
        final String urls[] = {ppUrl, privacyLink};

        int greyStart = source.indexOf(ppTitle);
        int greyEnd = greyStart + ppTitle.length();
        int greyStart2 = source.indexOf(privacyTitle);
        int greyEnd2 = greyStart2 + privacyTitle.length();
        SpannableString spanString = new SpannableString(source);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppWebActivity.start(MemberCenterActivity.this, urls[0]);
            }
        };
        spanString.setSpan(span, greyStart, greyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppWebActivity.start(MemberCenterActivity.this, urls[1]);
            }
        };
        spanString.setSpan(span2, greyStart2, greyEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white))
                , greyStart
                , greyEnd
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white))
                , greyStart2
                , greyEnd2
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningText.setText(spanString);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        warningText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void logEventBus(Object event) {
        super.logEventBus(event);
        if (event instanceof MisInfoUpdateEvent) {
            refreshUserInfo();
        }
        if (event instanceof PaySuccessEvent) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
            case R.id.btn_single_buy:
                if (RspMisInfo.isPswLogin()) {
                    onBuyClick();
                } else {
                    gotoLogin();
                }
                break;
            case R.id.llt_top:
                if (RspMisInfo.isPswLogin()) {
                    UserInfoActivity.start(this);
                } else {
                    gotoLogin();
                }

                break;
            case R.id.llt_change:
                toggleSubscription();
                break;

        }
    }

    /**
     * When backup payment is enabled and its link is non-empty, a dialog offers to open the link
     * in the system browser instead of buying. Otherwise the selected goods are bought through
     * billing, and nothing happens without a helper or a selection.
     */
    private void onBuyClick() {
        final String backupUrl = AppConfigManager.getInstance().getPaymentBackup();
        if (RspAppInfo.isEnablePaymentBackup() && !TextUtils.isEmpty(backupUrl)) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setCancelable(true)
                    .setTitle(R.string.backup_payment_title)
                    .setMessage(R.string.backup_payment_content)
                    .setPositiveButton(R.string.backup_payment_btn, new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            UrlJumper.openSystemWeb(MemberCenterActivity.this, backupUrl);
                        }
                    })
                    .create().show();

        } else {
            if (billingHelper != null) {
                if (selectedGoods != null) {
                    billingHelper.purchase(selectedGoods);
                }
            }
        }
    }

    /**
     * Flips the mode along with the picker icon and the buy button background, then redisplays.
     * With no subscription goods, one-time goods are still shown in either mode.
     */
    private void toggleSubscription() {
        if (showSubscription) {
            showSubscription = false;
            selectImage.setImageResource(R.drawable.picker_nor);
            buyLayout.setBackgroundResource(R.drawable.bg_buy_red);
        } else {
            showSubscription = true;
            selectImage.setImageResource(R.drawable.picker_sel);
            buyLayout.setBackgroundResource(R.drawable.bg_buy);
        }
        refreshDisplayedGoods();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches user info each time the screen becomes visible.
        loadMisInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center_google);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onRightClick(View v) {
                OrderListActivity.start(MemberCenterActivity.this);
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        changeLayout=findViewById(R.id.llt_change);
        bottomLayout = findViewById(R.id.llt_bottom);
        singleBuyLayout = findViewById(R.id.llt_single_buy);
        warningText = findViewById(R.id.warnning_text);
        nameText = findViewById(R.id.tv_name);
        remainText = findViewById(R.id.tv_remain);
        buyLayout = findViewById(R.id.llt_buy);
        idText = findViewById(R.id.tv_id);
        dateText = findViewById(R.id.tv_date);
        normalLayout = findViewById(R.id.llt_nor);
        vipLayout = findViewById(R.id.rlt_vip);
        selectImage = findViewById(R.id.iv_select);
        listView = findViewById(R.id.listview);
        adapter = new GoodsGoogleAdapter(this);
        listView.setAdapter(adapter);
        findViewById(R.id.llt_top).setOnClickListener(this);
        findViewById(R.id.llt_change).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_single_buy).setOnClickListener(this);
        ViewBackgroundUtils.setSelectableBackground(findViewById(R.id.llt_top));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGoods(position);
            }
        });
        initBilling();
        loadGoods();
        initAgreement();
        AppConfigManager.getInstance().fetchPaymentLinks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.onDestroy();
        }
        UpgradeReporter.getInstance().reportUpgrade(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws right away from cached info without waiting for the fetch started in onStart.
        refreshUserInfo();
    }
}
