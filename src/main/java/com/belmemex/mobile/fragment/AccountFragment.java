/*
 * Shows the account screen: the user's identity and membership card, a two-column grid of
 * purchasable goods, and a buy button that hands the selected item to a billing helper. Goods are
 * fetched from the server and cached as RspGoods. On the Google channel their product ids also go
 * to the billing helper, whose onSkuDetails callback writes store prices and discount labels back
 * into that same cached object before the grid is rebuilt from it. User info follows the same
 * route: the server response is cached as RspMisInfo, and refreshUserInfo renders only from that
 * cache. setupViews reads the bound views, so it runs from onViewCreated, and it creates
 * paymentHelper before loadGoods, whose success path calls into it.
 */
package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.BaseMobileApp;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.ui.activity.AppWebActivity;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.activity.LoginActivity;
import com.belmemex.mobile.activity.PayResultActivity;
import com.belmemex.mobile.activity.QRScannerActivity;
import com.belmemex.mobile.activity.UserInfoActivity;
import com.belmemex.mobile.adapter.GoodsQuickAdapter;
import com.belmemex.mobile.common.UrlJumper;
import com.belmemex.mobile.data.PaySuccessEvent;
import com.belmemex.mobile.payment.BillingFactory;
import com.belmemex.mobile.payment.BillingHelper;
import com.belmemex.mobile.payment.PurchaseListener;
import com.belmemex.mobile.widget.MyTitleBar;
import com.google.gson.Gson;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.logupload.UpgradeReporter;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.DialogUtils;
import com.brivotra.shadowsocks.utils.MathUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.widget.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class AccountFragment extends BaseFragment {

    /**
     * 订阅商品列表
     * 次包商品列表
     * 展示商品列表
     */
    private List<GoodsInfo> subscriptionGoods = new ArrayList<>();
    /**
     * Refilled by refreshGoodsList with every cached item whose type is not "subscription", so it
     * holds more than "boost_service" items.
     */
    private List<GoodsInfo> boostGoods = new ArrayList<>();
    /**
     * This is the list given to the adapter: the subscriptions on the Google channel when any
     * exist, otherwise boostGoods.
     */
    private List<GoodsInfo> shownGoods = new ArrayList<>();
    /**
     * 底部商品列表
     * 支付帮助类
     * 当前选中的商品
     */
    private GoodsQuickAdapter goodsAdapter;
    /**
     * Created in initPaymentHelper; click handlers and onActivityResult check it for null before
     * use.
     */
    private BillingHelper paymentHelper;
    /**
     * Set to the first shown item on each list refresh and replaced by the adapter's tap callback;
     * read by the buy flow and by both purchase result callbacks.
     */
    private GoodsInfo selectedGoods;

    /**
     * Registered on paymentHelper in initPaymentHelper; each callback that touches the UI returns
     * early unless isFragmentReady.
     */
    PurchaseListener paymentCallback = new PurchaseListener() {
        @Override
        public void onBillingReady() {
        }

        // Merges store prices into the cached goods, derives discount labels between related
        // items, then re-caches, persists and redraws.
        @Override
        public void onSkuDetails(JSONArray skuList) {
            if (!isFragmentReady()) {
                return;
            }
            // Stops when no goods are cached, because the store prices have nothing to attach to.
            RspGoods cache = (RspGoods) (RspGoods.getCache(RspGoods.class));
            if (cache == null || CollectionUtils.isEmpty(cache.goods)) {
                return;
            }
            // A parse failure in one entry is caught and printed inside the loop, so the remaining
            // entries are still processed.
            for (int i = 0; i < skuList.length(); i++) {
                try {
                    JSONObject eachSku = skuList.getJSONObject(i);
                    // parse local price contents
                    String gpProductId = eachSku.optString("sku");
                    String localPrice = eachSku.optString("price");
                    // Double.parseDouble throws on an empty or missing field, and the catch below
                    // then skips this entry.
                    double localPriceMicros = Double.parseDouble(eachSku.optString("micros_price"));
                    String localCurrencyCode = eachSku.optString("price_currency_code");
                    // iterate product list to set local price
                    double gpPrice = MathUtils.divide(localPriceMicros, 1E06);
                    for (GoodsInfo goods : cache.goods) {
                        // Every goods item that shares this product id gets the same store price.
                        if (gpProductId.equals(goods.getGoogle_product_id())) {
                            goods.setPrice_currency_code(localCurrencyCode);
                            goods.setLocal_price(localPrice);
                            goods.setGp_price(gpPrice);
                            // Scales the store price by regular over present price: regular 10,
                            // present 5 and store price 4.99 give about 9.98, stored as, for
                            // example, "USD 9.98".
                            String exchangePrice = localCurrencyCode + " " + MathUtils.divide(MathUtils.multiply(goods.getRegular_price(), gpPrice), goods.getPresent_price());
                            goods.setExchange_price(exchangePrice);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // set exchange_src by comparison
            for (GoodsInfo g1 : cache.goods) {
                // Visits every ordered pair, so both items of a related pair can receive their own
                // label.
                for (GoodsInfo g2 : cache.goods) {
                    // quit from unrelated goods
                    if (g1.getType().equals(g2.getType())) {
                        continue;
                    }
                    // Labels only g1, and only when g2 has a different type and names g1 as its
                    // related good; the next check also requires both store prices to be positive.
                    if (g1.getId() != g2.getRelated_good_id()) {
                        continue;
                    }
                    // when gp price is equal, exchange_src is not shown
                    if (!(g1.getGp_price() > 0) || !(g2.getGp_price() > 0) || g1.getGp_price() == g2.getGp_price()) {
                        continue;
                    }
                    // prepare src string buffer
                    StringBuffer prefix = new StringBuffer();
                    if ("subscription".equals(g1.getType())) {
                        // subscribe discount number
                        prefix.append(getString(R.string.discount_a)).append(" ").append(g1.getPrice_currency_code()).append(" ");
                        // For a subscription, the saving is the other item's price minus its own:
                        // 9.99 - 4.99 = 5.0. The label is set only when the saving is above 1.
                        double discount = MathUtils.subtract(g2.getGp_price(), g1.getGp_price());
                        if (discount > 1) {
                            g1.setExchange_src(prefix.append(discount).toString());
                        }
                    } else {
                        // boost discount number
                        prefix.append(getString(R.string.discount_b)).append(" ").append(g1.getPrice_currency_code()).append(" ");
                        // For other types the subtraction is reversed, and a difference of exactly
                        // 1 still gets a label because the test is >=.
                        double discount = MathUtils.subtract(g1.getGp_price(), g2.getGp_price());
                        if (discount >= 1) {
                            g1.setExchange_src(prefix.append(discount).toString());
                        }
                    }
                }
            }
            // Re-caches the edited object and also stores its JSON under the "GOODS" preference
            // key, then redraws from the cache.
            cache.setCache();
            Gson gson = new Gson();
            SharedPrefsUtil.put(getActivity(), "GOODS", gson.toJson(cache));
            refreshGoodsList();
        }

        @Override
        public void onPurchaseResult(int retCode, RspPlay result) {
        }

        @Override
        public void onPurchaseComplete(String orderId, String purchaseToken) {
            if (!isFragmentReady()) {
                return;
            }
            // Reports a successful upgrade, then opens the result screen with the current
            // selection and the store's order id and token.
            UpgradeReporter.getInstance().reportUpgrade(true);
            PayResultActivity.startWithGoods(getActivity(), selectedGoods, orderId, purchaseToken);
        }

        @Override
        public void onOrderResult(int retCode, OrderInfo order) {
            if (!isFragmentReady()) {
                return;
            }
            // Copies the selected item's name onto the order only when both exist and the name is
            // non-empty.
            if (null != selectedGoods && null != order && !TextUtils.isEmpty(selectedGoods.name)) {
                order.setGoods_name(selectedGoods.name);
            }
            UpgradeReporter.getInstance().reportUpgrade(true);
            PayResultActivity.startWithOrder(getActivity(), order, retCode);
        }

        @Override
        public void onError(int stage, String stageDesc, String payPlatform) {
        }
    };

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_warnning_text)
    TextView tvWarnningText;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.tv_vip)
    TextView tvVip;
    @BindView(R.id.tv_nor)
    TextView tvNor;
    @BindView(R.id.tv_vip_status)
    TextView tvVipStatus;
    @BindView(R.id.rl_user_info)
    RelativeLayout rlUserInfo;
    @BindView(R.id.btn_buy)
    Button btnBuy;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_error)
    LinearLayout llError;

    public AccountFragment() {
    }

    /**
     * Attaches an empty arguments bundle; this class reads no arguments from it.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_account;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets activity results before the superclass does.
        if (null != paymentHelper) {
            paymentHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupViews() {
        // Starts a fetch in AppConfigManager; buySelectedGoods later reads the backup payment URL
        // from the same manager.
        AppConfigManager.getInstance().fetchPaymentLinks();
        // Renders cached user info at once; loadUserInfo below replaces it with server data.
        refreshUserInfo();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2)); //设置一行显示几个
        // The adapter starts empty and refreshGoodsList fills it. A tap only records the
        // selection; buying waits for btnBuy.
        goodsAdapter = new GoodsQuickAdapter(null, (goodsInfo) -> {
            selectedGoods = goodsInfo;
        });
        goodsAdapter.openLoadAnimation(1);
        recyclerView.setAdapter(goodsAdapter);

        // Must come before loadGoods, whose success path calls setSkus and the query methods on
        // paymentHelper.
        initPaymentHelper();
        if (BaseMobileApp.isGoogleChannel()) {
            setupWarningText();
        }
        loadGoods();
        loadUserInfo();
    }

    private void bindListeners() {
        // 头部标题点击事件
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                // Left title button: a logged-in user restores purchases; otherwise login opens,
                // but only when the billing helper exists.
                if (RspMisInfo.isPswLogin() && paymentHelper != null) {
                    paymentHelper.restorePurchases(false);
                    return;
                }
                if (paymentHelper != null) {
                    LoginActivity.start(getActivity());
                }
            }

            @Override
            public void onRightClick() {
                // The right button is visible only on the Google channel, as set in
                // refreshUserInfo. It opens the QR scanner when logged in and the login screen
                // otherwise.
                if (RspMisInfo.isPswLogin()) {
                    QRScannerActivity.start(getActivity());
                    return;
                }
                LoginActivity.start(getActivity());
            }
        });
        // The user card opens profile details when logged in and login otherwise.
        rlUserInfo.setOnClickListener(view -> {
            if (RspMisInfo.isPswLogin()) {
                UserInfoActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }
        });
        // Buying needs login first; with no helper or no selection the tap does nothing.
        btnBuy.setOnClickListener(v -> {
            if (!RspMisInfo.isPswLogin()) {
                LoginActivity.start(getActivity());
                return;
            }
            if (paymentHelper == null || selectedGoods == null) {
                return;
            }
            buySelectedGoods();
        });
        // The error view also works as a retry button.
        llError.setOnClickListener(v -> {
            loadGoods();
        });
    }

    private void buySelectedGoods() {
        if (!isFragmentReady()) {
            return;
        }
        String backupPaymentUrl = AppConfigManager.getInstance().getPaymentBackup();
        // When the backup flag is on and a URL is configured, the in-app purchase is replaced by a
        // dialog that opens that URL in the system browser; selectedGoods is not used on that
        // path.
        if (RspAppInfo.isEnablePaymentBackup() && !TextUtils.isEmpty(backupPaymentUrl)) {
            DialogBuilder dialog = new DialogBuilder(getActivity()).setCancelable(true).setTitle(R.string.backup_payment_title).setMessage(R.string.backup_payment_content).setPositiveButton(R.string.backup_payment_btn, (dialog1, which) -> {
                dialog1.dismiss();
                UrlJumper.openSystemWeb(getActivity(), backupPaymentUrl);
            });
            dialog.create().show();
        } else {
            if (null != paymentHelper && null != selectedGoods) {
                paymentHelper.purchase(selectedGoods);
            }
        }
    }


    private void initPaymentHelper() {
        // Casts the host activity, so this fragment has to sit in a BaseForNormalActivity or a
        // ClassCastException is thrown here.
        paymentHelper = BillingFactory.create((BaseForNormalActivity) getActivity());
        paymentHelper.init();
        paymentHelper.setListener(paymentCallback);
    }

    private void loadGoods() {
        showLoading();
        // Asks the server for goods under the "boost_service_pack" key.
        ServerApi.getGoods("boost_service_pack", new RequestManager.RequestCallback<RspGoods>() {
            @Override
            public void onSuccess(RspGoods result) {
                if (!isFragmentReady()) {
                    return;
                }
                // Cached before the billing queries so that onSkuDetails finds these goods when it
                // runs.
                result.setCache();
                if (BaseMobileApp.isGoogleChannel()) {
                    List<String> skus = new ArrayList<>();
                    List<String> subSkus = new ArrayList<>();
                    // Only "boost_service" and "subscription" items that have a product id are
                    // sent to billing, in separate lists; items of other types are not queried.
                    for (int i = 0; i < result.getGoods().size(); i++) {
                        GoodsInfo goods = result.getGoods().get(i);
                        if (TextUtils.isEmpty(goods.getGoogle_product_id())) {
                            continue;
                        }
                        if ("boost_service".equals(goods.getType())) {
                            skus.add(goods.getGoogle_product_id());
                        }
                        if ("subscription".equals(goods.getType())) {
                            subSkus.add(goods.getGoogle_product_id());
                        }
                    }
                    // Converts both lists to arrays for setSkus; either array may be empty.
                    String[] skuList = new String[skus.size()];
                    for (int i = 0; i < skus.size(); i++) {
                        skuList[i] = skus.get(i);
                    }
                    String[] subSkuList = new String[subSkus.size()];
                    for (int i = 0; i < subSkus.size(); i++) {
                        subSkuList[i] = subSkus.get(i);
                    }
                    // Store prices then arrive through onSkuDetails, which redraws the grid.
                    paymentHelper.setSkus(skuList, subSkuList);
                    paymentHelper.querySkuDetails();
                    paymentHelper.queryPurchases();
                }
                // Draws the server data now, before any store prices come back.
                refreshGoodsList();
                hideLoading();
                llContent.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
            }

            @Override
            public void onError2(RequestError error) {
                if (!isFragmentReady()) {
                    return;
                }
                hideLoading();
                // Shows the server message as a toast, except for code -1 or an empty message.
                if (null != error && error.getCode() != -1 && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showAppText(error.getMsg());
                }
                // Still redraws from any earlier cache, so old goods stay visible after a failed
                // reload; with no cache the error view appears.
                refreshGoodsList();
            }
        });
    }

    private void refreshGoodsList() {
        RspGoods goods = (RspGoods) RspGoods.getCache(RspGoods.class);
        // With no cache at all, the content is replaced by the error and retry view.
        if (goods == null) {
            llContent.setVisibility(View.GONE);
            llError.setVisibility(View.VISIBLE);
            return;
        }
        llContent.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        // An empty goods list keeps the content visible and leaves the adapter's earlier data as
        // it was.
        if (null != goods && !CollectionUtils.isEmpty(goods.goods)) {
            subscriptionGoods.clear();
            boostGoods.clear();
            // The lists are cleared and refilled on each call, so repeated refreshes do not
            // duplicate items.
            for (GoodsInfo item : goods.goods) {
                if ("subscription".equals(item.getType())) {
                    subscriptionGoods.add(item);
                } else {
                    boostGoods.add(item);
                }
            }

            // refresh list
            shownGoods.clear();
            // Subscriptions take priority only on the Google channel; elsewhere, or when there are
            // none, the other goods are shown.
            if (!CollectionUtils.isEmpty(subscriptionGoods) && BaseMobileApp.isGoogleChannel()) {
                shownGoods.addAll(subscriptionGoods);
            } else {
                shownGoods.addAll(boostGoods);
            }
            if (!CollectionUtils.isEmpty(shownGoods)) {
                // The first item is preselected, so buying works without a tap.
                shownGoods.get(0).setSelect(true);
                selectedGoods = shownGoods.get(0);
            }
            goodsAdapter.setNewData(shownGoods);
        }
    }

    private void refreshUserInfo() {
        titleBar.setRightVisible(BaseMobileApp.isGoogleChannel());
        RspMisInfo misInfo = (RspMisInfo) RspMisInfo.getCache(RspMisInfo.class);
        // A password login shows the phone number with its cc prefix joined directly, or else the
        // email; if both are empty, the previous text stays.
        if (misInfo != null && RspMisInfo.isPswLogin()) {
            if (!TextUtils.isEmpty(misInfo.phone)) {
                tvUserId.setText(String.format("%s%s", misInfo.cc, misInfo.phone));
            } else if (!TextUtils.isEmpty(misInfo.email)) {
                tvUserId.setText(misInfo.email);
            }
        } else {
            // Otherwise the nickname is shown when present, or else the not-logged-in text.
            if (misInfo != null && !RspMisInfo.isPswLogin() && !TextUtils.isEmpty(misInfo.nick)) {
                tvUserId.setText(misInfo.nick);
            } else {
                tvUserId.setText(getResources().getString(R.string.no_login));
            }
        }

        //vip显示
        if (MembershipChecker.isMember()) {
            // Membership comes from MembershipChecker, not from misInfo; the expiry text is
            // replaced only when misInfo has one.
            tvVip.setVisibility(View.VISIBLE);
            tvNor.setVisibility(View.GONE);
            if (misInfo != null && !TextUtils.isEmpty(misInfo.expire_at)) {
                tvVipStatus.setText(misInfo.expire_at);
            }
            rlUserInfo.setBackgroundResource(R.drawable.account_img_card_vip);
        } else {
            tvVip.setVisibility(View.GONE);
            tvNor.setVisibility(View.VISIBLE);
            tvVipStatus.setText(getResources().getString(R.string.free_forever));
            rlUserInfo.setBackgroundResource(R.drawable.account_img_card);
        }
    }


    /**
     * 订阅警告
     */
    private void setupWarningText() {
        // Called from setupViews only on the Google channel.
        if (getActivity() == null) {
            return;
        }
        final String SUBCRIBE_URL = getString(R.string.subcribe_text);
        final String SUB_TEXT = getString(R.string.subcribe_proto);
        final String PRV_TEXT = getString(R.string.privacy_proto);
        final String[] URLS = {
                "https://www.vpn-app.example/membership.html",
                "https://www.vpn-app.example/privacy.html",
        };

        // Both phrase strings must occur inside the full text. indexOf gives the span start, so a
        // phrase at 10 with length 6 spans 10 to 16.
        int start = SUBCRIBE_URL.indexOf(SUB_TEXT);
        int end = start + SUB_TEXT.length();

        SpannableString span = new SpannableString(SUBCRIBE_URL);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                AppWebActivity.start(getActivity(), URLS[0]);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startPrv = SUBCRIBE_URL.indexOf(PRV_TEXT);
        int endPrv = startPrv + PRV_TEXT.length();
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                AppWebActivity.start(getActivity(), URLS[1]);
            }
        }, startPrv, endPrv, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors both link ranges white as well as making them clickable.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.white)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.white)),
                startPrv, endPrv, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvWarnningText.setText(span);
        // LinkMovementMethod is what lets the ClickableSpans respond to taps.
        tvWarnningText.setMovementMethod(LinkMovementMethod.getInstance());
        tvWarnningText.setVisibility(View.VISIBLE);
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onError2(RequestError error) {
                if (!isFragmentReady()) {
                    return;
                }
                // On any error the card falls back to the logged-out, non-member look without
                // clearing the cached info.
                tvUserId.setText(getResources().getString(R.string.no_login));
                tvVip.setVisibility(View.GONE);
                tvNor.setVisibility(View.VISIBLE);
                tvVipStatus.setText(getResources().getString(R.string.free_forever));
                // Code 40003 also shows the server message in a dialog.
                if (error != null && error.getCode() == 40003) {
                    DialogUtils.showMessage(getActivity(), error.getMsg());
                }
            }

            @Override
            public void onSuccess(RspMisInfo result) {
                if (!isFragmentReady()) {
                    return;
                }
                if (null == result) {
                    return;
                }
                // Cached first, because refreshUserInfo renders only from the cache.
                result.setCache();
                refreshUserInfo();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paymentCallback = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.i("onHidden Changed hidden => " + hidden);
        // Fetches user info again each time the fragment becomes visible.
        if (!hidden) {
            loadUserInfo();
        }
    }

    /**
     * A true flag redraws from the cache; a false flag or a null event fetches from the server
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginStateEvent flag) {
        if (null != flag && flag.flag) {
            refreshUserInfo();
        } else {
            loadUserInfo();
        }
    }

    /**
     * After a payment, the membership state is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent paySuccessEvent) {
        loadUserInfo();
    }
}
