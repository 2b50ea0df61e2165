/*
 * Retrofit callback for an IP lookup: when a response has a body, the body is asked to cache
 * itself. Failures and empty bodies are ignored.
 */
package com.brivotra.shadowsocks.available;

import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspIp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class IpCacheCallback implements Callback<RspIp> {

    final ProcessNetworkBinder binder;
    IpCacheCallback(ProcessNetworkBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onResponse(Call<RspIp> call, Response<RspIp> response) {
        // The body is read through its RspBase supertype, because only setCache is needed here.
        RspBase rspIp = response.body();
        if (rspIp == null) {
            return;
        }
        rspIp.setCache();
    }

    @Override
    public void onFailure(Call<RspIp> call, Throwable t) {
        // do nothing
    }
}
