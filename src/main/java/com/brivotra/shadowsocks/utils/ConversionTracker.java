/*
 * Static helpers that forward conversion events to AnalyticsFacade, either by name alone or as a
 * "purchase" event with string parameters.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;

import com.brivotra.shadowsocks.event.AnalyticsFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversion events (restores, payments, purchases) for attribution, sent through the analytics
 * facade.
 */
public class ConversionTracker {

    public static void trackEvent(Context context, String event) {
        AnalyticsFacade.getInstance().logEvent(context, event);
    }

    /**
     * Every number is sent as its decimal string, e.g. amount 499 becomes "499"; currency is
     * passed through as given and may be null.
     */
    public static void trackPurchase(Context context, int goodsId, int userId, int amount, String currency) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", String.valueOf(goodsId));
        params.put("user_id", String.valueOf(userId));
        params.put("amount", String.valueOf(amount));
        params.put("currency", currency);
        AnalyticsFacade.getInstance().logEventParams(context, "purchase", params);
    }
}
