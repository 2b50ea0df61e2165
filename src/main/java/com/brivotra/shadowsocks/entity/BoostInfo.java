/*
 * Connection settings for one line: server, port, credentials, method, token, transport and
 * timeout values, with Gson annotations mapping JSON keys for three fields.
 */
package com.brivotra.shadowsocks.entity;

import com.google.gson.annotations.SerializedName;

public class BoostInfo {
    public int encrypt;
    public String password;
    public String method;
    public String server;
    public int port;
    public boolean enableMpx;
    public String token;
    public String net;
    public String url;
    public String host;
    public int timeout;
    public String username;
    public String line_id;
    /**
     * Gson fills proto from the key protocol, or from proto when that key is present instead.
     */
    @SerializedName(value = "protocol", alternate = "proto")
    public String proto;
    /**
     * header_key and mtu take the keys headerKey and mTU; all other fields use their own names.
     */
    @SerializedName("headerKey")
    public String header_key;
    @SerializedName("mTU")
    public int mtu;

    public String gateway;
}
