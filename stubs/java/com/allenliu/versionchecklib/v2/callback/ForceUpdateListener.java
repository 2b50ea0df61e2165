package com.allenliu.versionchecklib.v2.callback;

/**
 * Stand-in for the version-check library: called when a forced update is refused.
 */
public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
