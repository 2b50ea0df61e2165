/*
 * Adapts a Retrofit callback to three optional hooks. A reply counts as success only when the HTTP
 * status is 2xx, a body was parsed and the body's own isSuccess is true; onResult and then
 * onSuccess both receive it.
 */
package com.brivotra.shadowsocks.api;

import com.brivotra.shadowsocks.entity.RspBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for RspBase replies: a successful body goes to onResult and then onSuccess,
 * anything else to onError with the server's error text or the transport message.
 */
public abstract class ApiCallback<T extends RspBase> implements Callback<T> {

    public void onError(String error) {
    }

    public void onResult(T result) {
    }

    public void onSuccess(T result) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            onResult(body);
            onSuccess(body);
        } else {
            // Retrofit leaves the body null for non-2xx replies, so those report the HTTP status
            // message instead.
            onError(body != null && body.error != null ? body.error : response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t.getMessage());
    }
}
