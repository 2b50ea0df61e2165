package com.belmemex.mobile.payment;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivotra.shadowsocks.entity.GoodsInfo;

/**
 * Contract between the purchase screens and the billing implementation. BillingFactory returns a
 * GooglePurchasePresenter. The default methods are the names the screens call.
 */
public interface BillingHelper {

  void setListener(PurchaseListener listener);

  void connectBilling();

  void initBilling();

  void restorePurchases(boolean showLoading);

  void purchase(GoodsInfo goods);

  /**
   * Either array may be null.
   */
  void setSkus(@Nullable String[] inAppSkus, @Nullable String[] subscriptionSkus);

  void disconnect();

  void startVerify(String originalJson, String signature);

  void checkCharge(int chargeId);

  void onLifecycleEvent(int event);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onDestroy();

  default void init() {
    initBilling();
    connectBilling();
  }

  default void start() {
    init();
  }

  default void startConnection() {
    init();
  }

  default void setPurchaseListener(PurchaseListener listener) {
    setListener(listener);
  }

  default void setProductIds(String[] inAppSkus, String[] subscriptionSkus) {
    setSkus(inAppSkus, subscriptionSkus);
  }

  default void queryPurchases() {
    restorePurchases(true);
  }

  void querySkuDetails();

  default void queryProductDetails() {
    querySkuDetails();
  }

  default void checkPurchase(String originalJson, String signature) {
    startVerify(originalJson, signature);
  }

  /** No billing step depends on the login kind. */
  default void setPswLogin(boolean pswLogin) {
  }
}
