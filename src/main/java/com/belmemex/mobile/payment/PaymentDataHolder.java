/*
 * A process-wide singleton created eagerly with the class. getData returns the same mutable list
 * every time, so callers fill and read it in place.
 */
package com.belmemex.mobile.payment;

import com.brivotra.shadowsocks.entity.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods the payment set-up fetched for this process; cleared when the app restarts its home.
 */
public class PaymentDataHolder {
    private static final PaymentDataHolder INSTANCE = new PaymentDataHolder();
    private final List<GoodsInfo> data = new ArrayList<>();

    public static PaymentDataHolder getInstance() {
        return INSTANCE;
    }

    public List<GoodsInfo> getData() {
        return data;
    }
}
