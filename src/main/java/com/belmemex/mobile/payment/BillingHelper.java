package com.belmemex.mobile.payment;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivotra.shadowsocks.entity.GoodsInfo;

/**
 * Contract between the purchase screen and the billing implementation. BillingFactory returns a
 * GooglePurchasePresenter.
 */
public interface BillingHelper {

  void showLoading();

  void hideLoading();

  void openUrl(String url, String notice);

  void showGoods(GoodsInfo goods);

  void showMessage(int messageId);

  void finishPay();

  void setButtonEnabled(boolean enabled);

  /**
   * Either array may be null.
   */
  void requestPermissions(@Nullable String[] permissions, @Nullable String[] rationales);

  void setCallback(PurchaseListener listener);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onDestroy();


}
