/*
 * Clears the cached register, login and misc-info responses and then asks the server for fresh
 * misc info, through one shared instance. A static flag lets only one such request run at a time.
 * Subscribers learn that a refresh has finished through an EventBus event, not through a return
 * value.
 */
package com.brivotra.shadowsocks.utils;

import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.event.MisInfoUpdatedEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

/**
 * 本地的数据每次更新都会删除旧的数据，然后设置新值啊
 */
public class DataRefresher {
    /**
     * Marked volatile so the double-checked lock in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile DataRefresher instance;

    private static boolean fetchingMisInfo;

    public static DataRefresher getInstance() {
        if (instance == null) {
            synchronized (DataRefresher.class) {
                if (instance == null) {
                    instance = new DataRefresher();
                }
            }
        }
        return instance;
    }

    //重置登陆的相关数据
    public void resetCache() {
        RspBase.clear(RspRegister.class);
        RspBase.clear(RspLogin.class);
        RspBase.clear(RspMisInfo.class);
        fetchMisInfo();
    }

    private void fetchMisInfo() {
        // A call made while a request is already in flight is dropped, not queued.
        if (fetchingMisInfo) {
            return;
        }
        fetchingMisInfo = true;
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onError2(RequestError error) {
                // Cleared on both error and success so that a failed request does not block later
                // refreshes.
                fetchingMisInfo = false;
            }

            @Override
            public void onSuccess(RspMisInfo response) {
                fetchingMisInfo = false;
                org.greenrobot.eventbus.EventBus.getDefault().post(new MisInfoUpdatedEvent());
            }
        });
    }
}
