/*
 * Cached response that carries a set of credentials with an expiration, reachable only through the
 * getter and setter of the private credentials field.
 */
package com.brivotra.shadowsocks.entity;

public class RspSlsInfo extends RspBase {
    private CredentialsEntity credentials;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    public CredentialsEntity getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsEntity credentials) {
        this.credentials = credentials;
    }

    /**
     * Four String values with capitalised field names; Expiration is kept as text and is neither
     * parsed nor checked here. This type is separate from RspStsInfo.CredentialsEntity, so the two
     * cannot be swapped even though their fields match.
     */
    public static class CredentialsEntity {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String Expiration;
        private String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }
    }
}
