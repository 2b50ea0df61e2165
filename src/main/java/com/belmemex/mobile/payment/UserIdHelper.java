/*
 * Passes the given user id straight to AnalyticsFacade's logScreen call, with no checks.
 */
package com.belmemex.mobile.payment;

import com.brivotra.shadowsocks.event.AnalyticsFacade;

/**
 * Hands the signed-in user's id to analytics.
 */
public class UserIdHelper {

    public static void setUserId(String userId) {
        AnalyticsFacade.getInstance().logScreen(userId);
    }
}
