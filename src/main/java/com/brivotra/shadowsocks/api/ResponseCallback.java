/*
 * Sends a Call for a raw JSON tree and turns the reply into typed callbacks. The body is parsed
 * with AppApi's Gson into the requested class, RspBase results are checked for server-side
 * failure, and anything else is delivered as data.
 */
package com.brivotra.shadowsocks.api;

import com.google.gson.JsonObject;
import com.brivotra.shadowsocks.entity.RspBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AppApi's callback: enqueue parses the raw JSON reply into the given type and hands it on.
 */
public abstract class ResponseCallback<T> extends AppApi.ApiCallback<T> {

    public static <T> void enqueue(Call<JsonObject> call, final Class<T> clazz, final ResponseCallback<T> callback) {
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // With no callback the request still runs, but its reply is dropped.
                if (callback == null) {
                    return;
                }
                JsonObject body = response.body();
                if (body == null) {
                    callback.onFailure2(response.message());
                    return;
                }
                T data = AppApi.gson.fromJson(body, clazz);
                // Only RspBase results get this check; other classes count as success whenever a
                // body arrived.
                if (data instanceof RspBase && !((RspBase) data).isSuccess()) {
                    // Failures reach onError with code and text first, then onFailure2 with the
                    // text.
                    callback.onError(((RspBase) data).code, ((RspBase) data).error);
                    callback.onFailure2(((RspBase) data).error);
                    return;
                }
                callback.onData(data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure2(t.getMessage());
                }
            }
        });
    }
}
