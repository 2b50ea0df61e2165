/*
 * Serializable pair of a store purchase's raw JSON and its signature.
 */
package com.brivotra.shadowsocks.entity.purchase;

import java.io.Serializable;

/**
 * A store purchase kept until the server has accepted it.
 */
public class PurchaseCache implements Serializable {
    private String originalJson;
    private String signature;

    /**
     * Both values are stored exactly as given, so the raw JSON and its signature stay
     * byte-for-byte the same.
     */
    public PurchaseCache(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
