/*
 * Fixed switches: each method returns a hard-coded value, so callers always take the same branch.
 */
package com.brivotra.shadowsocks;

public class FeatureFlags {
    public static boolean isTestMode() {
        return false;
    }

    public static boolean isNetworkAllowed() {
        return true;
    }

    public static boolean isPrivacyAccepted() {
        return true;
    }

    public static boolean isReviewDelayEnabled() {
        return true;
    }
}
