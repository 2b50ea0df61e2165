package com.brivotra.shadowsocks.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Api interface for downloading the raw body of a URL.
 */
public interface RawDownloadApi {
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);
}
