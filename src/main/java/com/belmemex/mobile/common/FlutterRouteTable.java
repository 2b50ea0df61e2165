package com.belmemex.mobile.common;

import com.belmemex.mobile.activity.AboutActivity;
import com.belmemex.mobile.activity.ChangePswActivity;
import com.belmemex.mobile.activity.ForgetActivity;
import com.belmemex.mobile.activity.HelpActivity;
import com.belmemex.mobile.activity.LineRouteActivity;
import com.belmemex.mobile.activity.LoginActivity;
import com.belmemex.mobile.activity.OrderListActivity;
import com.belmemex.mobile.activity.PayResultActivity;
import com.belmemex.mobile.activity.QRScannerActivity;
import com.belmemex.mobile.activity.RegisterActivity;
import com.belmemex.mobile.activity.SettingActivity;
import com.belmemex.mobile.activity.UserInfoActivity;
import com.belmemex.mobile.router.FlutterRoute;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.ClientConstants;

import java.util.HashMap;

public class FlutterRouteTable {

    /**
     * Builds a new HashMap on every call, so callers may change the result without affecting later
     * calls. All fifteen keys are distinct, and a lookup must use the exact key string, including
     * the prefix. Three targets come from static fields read at call time,
     * ClientConstants.serviceClass and FobSs.sMainCls, rather than class literals. "goodsView" and
     * "rootView" both map to FobSs.sMainCls, and "chooseLanguageView" opens SettingActivity.
     */
    public static HashMap<String, FlutterRoute> getRoutes() {
        HashMap<String, FlutterRoute> routeTable = new HashMap<>();
        routeTable.put("flutter://qr", FlutterRoute.create(QRScannerActivity.class));
        routeTable.put("flutter://payView", FlutterRoute.create(PayResultActivity.class));
        routeTable.put("flutter://orderView", FlutterRoute.create(OrderListActivity.class));
        routeTable.put("flutter://help", FlutterRoute.create(HelpActivity.class));
        routeTable.put("flutter://about", FlutterRoute.create(AboutActivity.class));
        routeTable.put("flutter://changePasswordView", FlutterRoute.create(ChangePswActivity.class));
        routeTable.put("flutter://findPasswordView", FlutterRoute.create(ForgetActivity.class));
        routeTable.put("flutter://user", FlutterRoute.create(UserInfoActivity.class));
        routeTable.put("flutter://register", FlutterRoute.create(RegisterActivity.class));
        routeTable.put("flutter://login", FlutterRoute.create(LoginActivity.class));
        routeTable.put("flutter://subscriptionGoodsView", FlutterRoute.create(ClientConstants.serviceClass));
        routeTable.put("flutter://goodsView", FlutterRoute.create(FobSs.sMainCls));
        routeTable.put("flutter://chooseLanguageView", FlutterRoute.create(SettingActivity.class));
        routeTable.put("flutter://lineView", FlutterRoute.create(LineRouteActivity.class));
        routeTable.put("flutter://rootView", FlutterRoute.create(FobSs.sMainCls));

        return routeTable;
    }
}
