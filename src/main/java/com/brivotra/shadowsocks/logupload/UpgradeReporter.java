/*
 * Sends one upgrade event through SlsLogUploader under the log name android_upgrade_log, tagged
 * with the VIP state and the toPay flag. Callers arm it with enable() and may set toPay with
 * markFree() or markPaid(). They then call reportUpgrade(), which uploads once and stays disarmed
 * until enable() is called again.
 */
package com.brivotra.shadowsocks.logupload;

import java.util.HashMap;
import java.util.Map;

public class UpgradeReporter {
    
    private static volatile UpgradeReporter instance;
    /**
     * Never cleared, so toPay and the common fields from an earlier report carry into the next one
     * unless they are overwritten.
     */
    private Map<String, String> params = new HashMap<>();
    private boolean enabled;

    private UpgradeReporter() {
        
    }

    public static UpgradeReporter getInstance() {
        if (UpgradeReporter.instance == null) {
            synchronized (UpgradeReporter.class) {
                if(instance == null) {
                    instance = new UpgradeReporter();
                }
            }
        }
        return UpgradeReporter.instance;
    }

    public UpgradeReporter markFree() {
        params.put("toPay", "0");
        return instance;
    }

    public UpgradeReporter markPaid() {
        params.put("toPay", "1");
        return instance;
    }

    public void reportUpgrade(boolean isUpgrade) {
        if (!enabled) {
            return;
        }
        // Disarming before the upload makes repeat calls return early until enable() is called
        // again.
        enabled = false;
        params.putAll(SlsLogUploader.getInstance().buildCommonParams());
        params.put("isVip", isUpgrade ? "1" : "0");
        SlsLogUploader.getInstance().uploadLogWithName(params,"android_upgrade_log");
    }

    public UpgradeReporter enable() {
        enabled = true;
        return instance;
    }
}
