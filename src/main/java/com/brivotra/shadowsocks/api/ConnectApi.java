/*
 * Declares the Retrofit endpoints for opening and closing proxy sessions and for account, QR code
 * and ads calls. Methods that take an @Url parameter are sent to the full address the caller
 * passes. The others use relative paths from ApiClient constants, resolved against the client's
 * base URL. @Query values go into the URL, @Body objects are serialized by the client's converter,
 * and each method returns an unexecuted Call that the caller must run with execute or enqueue.
 */
package com.brivotra.shadowsocks.api;

import com.brivotra.shadowsocks.entity.ReqConnect;
import com.brivotra.shadowsocks.entity.ReqEditEmail;
import com.brivotra.shadowsocks.entity.ReqEditPwd;
import com.brivotra.shadowsocks.entity.ReqLogin;
import com.brivotra.shadowsocks.entity.ReqRegister;
import com.brivotra.shadowsocks.entity.ReqSetup;
import com.brivotra.shadowsocks.entity.RspAdsReturn;
import com.brivotra.shadowsocks.entity.RspCheckQR;
import com.brivotra.shadowsocks.entity.RspInitQR;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspRegister;
import com.brivotra.shadowsocks.entity.ReqConnectJwt;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.RspConnectJwt;
import com.brivotra.shadowsocks.entity.RspFperf;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Connect api interface.
 */
public interface ConnectApi {
    /**
     * Device identity and protocol travel as query parameters, while the connection details go in
     * the ReqConnect body.
     */
    @POST
    Call<RspConnect> connect(@Url String url,
                             @Query("mac") String mac,
                             @Query("device") String device,
                             @Query("protocol") String protocol,
                             @Query("proto") String proto,
                             @Body ReqConnect reqConnect);

    /**
     * Identical to connect except for the extra access_token query parameter placed before the
     * device fields.
     */
    @POST
    Call<RspConnect> connectWithToken(@Url String url,
                                      @Query("access_token") String accessToken,
                                      @Query("mac") String mac,
                                      @Query("device") String device,
                                      @Query("protocol") String protocol,
                                      @Query("proto") String proto,
                                      @Body ReqConnect reqConnect);

    @DELETE
    Call<RspBase> disconnect(@Url String url,
                             @Query("mac") String mac,
                             @Query("device") String device,
                             @Query("boost-session") String boostSession);

    @POST
    Call<RspConnectJwt> connectJwt(@Url String url, @Body ReqConnectJwt reqConnectJwt);

    @HTTP(method = "DELETE", hasBody = true)
    Call<RspConnectJwt> disconnectJwt(@Url String url, @Body ReqConnectJwt reqConnectJwt);

    // fperf
    @POST
    Call<RspFperf> reportStats(@Url String url, @Body HashMap<String, Object> body);

    // account calls of AccountManager
    @POST(ApiClient.LOGIN)
    Call<RspLogin> login(@Body ReqLogin reqLogin);

    @POST(ApiClient.LOGOUT)
    Call<RspBase> logout();

    @POST(ApiClient.APP_USER_REGISTER)
    Call<RspRegister> register(@Body ReqRegister reqRegister);

    @POST(ApiClient.USER_SETUP)
    Call<RspBase> setup(@Body ReqSetup reqSetup);

    @GET(ApiClient.USER_MISC_INFO)
    Call<RspMisInfo> getMisInfo(@Query("mac") String mac, @Query("device") String device);

    @POST(ApiClient.USER_EMAIL)
    Call<RspBase> editEmail(@Body ReqEditEmail reqEditEmail);

    @POST(ApiClient.CHANGE_PASSWORD)
    Call<RspBase> editPassword(@Body ReqEditPwd reqEditPwd);

    @GET(ApiClient.QR_REQUEST)
    Call<RspInitQR> createQr();

    /**
     * initQr and qrAction share the QR_SCAN path and differ only in using GET versus POST.
     */
    @GET(ApiClient.QR_SCAN)
    Call<RspInitQR> initQr(@Query("qrid") String qrId);

    @GET(ApiClient.QR_CHECK)
    Call<RspCheckQR> checkQr(@Query("qrid") String qrId);

    @POST(ApiClient.QR_SCAN)
    Call<RspBase> qrAction(@Query("qrid") String qrId, @Query("action") String action);

    /**
     * loadAds and fetchAds declare the same GET request with the same return type.
     */
    @GET(ApiClient.ADS_RETURN)
    Call<RspAdsReturn> loadAds();

    @GET(ApiClient.ADS_RETURN)
    Call<RspAdsReturn> fetchAds();

}
