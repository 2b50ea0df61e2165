/*
 * Encrypted, signed wrapper for RspConnect, cached to preferences. decrypt returns the RspConnect
 * only when sign equals CryptoUtils.hmacSha1Base64 of the payload under key. An empty encrypted, a
 * signature mismatch or malformed JSON gives null.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.utils.CryptoUtils;

public class RspConnectJwt extends RspBase {

    @SerializedName("t_3")
    public int timestamp;
    public String encrypted;
    public String sign;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public RspConnect decrypt(String key) {
        String ts = String.valueOf(timestamp);
        // Keeps the last eight digits; for example, 1712345678 becomes "12345678". A timestamp
        // with fewer than eight digits makes substring throw.
        ts = ts.substring(ts.length() - 8);
        if(!TextUtils.isEmpty(encrypted)) {
        // The signed text uses the full timestamp, not the shortened ts that goes to decryption.
        String t = CryptoUtils.hmacSha1Base64("encrypted=" + encrypted + "&t=" + timestamp, key);
            if(!TextUtils.isEmpty(sign) && sign.equals(t)) {
                try {
                    String decrypt = CryptoUtils.decryptWithDerivedKey(key, ts, encrypted);
                    return AppApi.gson.fromJson(decrypt, RspConnect.class);
                }catch (JsonSyntaxException e) {
                    return null;
                }

            }else {
                return null;
            }
        }
        return null;
    }

}
