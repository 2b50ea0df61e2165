/*
 * Decides whether to show the upgrade dialog, through one lazily created shared instance. Each
 * checkShowUpgrade call counts itself in a saved counter. The dialog is shown when a non-member's
 * count reaches the threshold from RspAppInfo, more than a week has passed since the last show,
 * and the main screen is on top. Showing resets the counter and records the time; otherwise only
 * the new count is stored.
 */
package com.belmemex.mobile.entity;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.belmemex.mobile.widget.UpgradeDialog;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.utils.TimeUtils;

public class UpgradeChecker {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpgradeChecker instance;
    private static long UPGRADE_INTERVAL_MS = 7 * 24 * 3600 * 1000L;

    private final String upgradeTimesKey = "KEY_UPGRADE_CONNECT_SUCCESS_TIME";
    private final String showTimeKey = "KEY_SHOW_UPGRADE_TIME";

    private UpgradeChecker(){
    }

    public static UpgradeChecker getInstance(){
        if(instance==null){
            synchronized (UpgradeChecker.class){
                if(instance==null){
                    instance = new UpgradeChecker();
                }
            }
        }
        return instance;
    }

    private boolean isOverWeekSinceShow(){
        // Never shown means 0, so the week check passes.
        long lastShowTime = (long) SharedPrefsUtil.getValue(showTimeKey,0L);
        return TimeUtils.currentTimeMillis() - lastShowTime > UPGRADE_INTERVAL_MS;
    }


    // Shows the upgrade dialog to non-members on the main screen after enough calls, at most once a week.
    public boolean checkShowUpgrade(){
        // The +1 counts this call: with a threshold of 3, calls one and two store 1 and 2, and
        // call three reaches 3.
        int timeCount = (int) SharedPrefsUtil.getValue(upgradeTimesKey,0) + 1;
        boolean isMainTop = ActivityStack.getInstance().isCurrentActivity(FobSs.sMainCls);
        boolean isOverWeek = isOverWeekSinceShow();
        LogUtils.i("checkShowUpgrade times => " + timeCount + " | isMember => " + MembershipChecker.isMember() + " | isMainTop => " + isMainTop + " | isOverWeek = " + isOverWeek);
        if(MembershipChecker.isNotMember()&&timeCount>= RspAppInfo.upgradeTimes()&&isOverWeek&&isMainTop){
            SharedPrefsUtil.put(upgradeTimesKey,0);
            SharedPrefsUtil.put(showTimeKey, TimeUtils.currentTimeMillis());
            new UpgradeDialog(ActivityStack.getInstance().getTopContext()).show();
            return true;
        }else {
            SharedPrefsUtil.put(upgradeTimesKey,timeCount);
            return false;
        }
    }

}
