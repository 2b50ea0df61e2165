/*
 * Loads the shop's goods from the server into the shared PaymentDataHolder list, then passes the
 * reply or the error on to an optional callback. Only a successful reply touches the list; an
 * error leaves the previous goods in place. Every init call sends a new request, so overlapping
 * calls each clear and refill the same list.
 */
package com.belmemex.mobile.payment;

import com.brivotra.shadowsocks.entity.RspGoods;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * Payment set-up: fetches the goods of the shop into PaymentDataHolder and hands the reply to the
 * callback, when one is given.
 */
public class PaymentManager {
    private static final PaymentManager INSTANCE = new PaymentManager();

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public void init(final RequestManager.RequestCallback<RspGoods> callback) {
        ServerApi.getGoods("boost_service_pack", new RequestManager.RequestCallback<RspGoods>() {
            @Override
            public void onSuccess(RspGoods rspGoods) {
                // The list is cleared before the null checks, so a reply without goods leaves it
                // empty instead of keeping stale items.
                PaymentDataHolder.getInstance().getData().clear();
                if (rspGoods != null && rspGoods.goods != null) {
                    PaymentDataHolder.getInstance().getData().addAll(rspGoods.goods);
                }
                if (callback != null) {
                    callback.onSuccess(rspGoods);
                }
            }

            @Override
            public void onError2(RequestError error) {
                if (callback != null) {
                    callback.onError2(error);
                }
            }
        });
    }
}
