/*
 * Callbacks through which the purchase presenter reports billing readiness, SKU prices, Play
 * purchases, verification results and web-charge checks.
 */
package com.belmemex.mobile.payment;

import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspPlay;

import org.json.JSONArray;

public interface PurchaseListener {

    void onPurchaseComplete(String originalJson, String signature);

    void onPurchaseResult(int flag, RspPlay rspPlay);

    void onOrderResult(int flag, OrderInfo orderInfo);

    void onBillingReady();

    void onSkuDetails(JSONArray skuDetailsArray);

    void onError(int code, String message, String errorMessage);
}
