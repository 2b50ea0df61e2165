package com.brivotra.shadowsocks.utils;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;

/**
 * 会员状态检查工具类。
 * 通过缓存的 RspMisInfo 判断当前用户是否为有效会员。
 */
public class MembershipChecker {

    /**
     * 检查当前用户是否不是会员。
     *
     * @return true 表示非会员（无会员数据或已过期），false 表示有效会员
     */
    public static boolean isNotMember() {

        return !isMember();
    }

    /**
     * 检查当前用户是否是有效会员。
     * 判断逻辑：有 RspMisInfo 缓存 → 未过期 → 未开通无广告模式 → 会员时长大于 0。
     * 任一条件不满足则返回 false。
     *
     * @return true 表示有效会员，false 表示非会员
     */
    public static boolean isMember() {
        // Membership is decided only from the cached response; no request is made here.
        RspMisInfo info = (RspMisInfo) RspBase.getCache(RspMisInfo.class);
        if (info == null) {
            LogUtils.i("MemberShipUtils misInfo == null");
            return false;
        } else if (info.isExpired() ||info.ads_free){
            LogUtils.i("MemberShipUtils expired");
            return false;
        }
        // 计算会员剩余时长（秒）
        long expired_at = info.expire_at_time;//过期时间  秒
        // Milliseconds to seconds so both values use the same unit as expire_at_time.
        long currentTime = TimeUtils.nowMillis() / 1000;// 当前时间  秒
        // 剩余时长
        int time = (int)(expired_at - currentTime);

        // Zero seconds left counts as expired.
        if (time > 0) {
            return true;
        } else {
            LogUtils.i("MemberShipUtils left < 0");
            return false;
        }


    }

    /** Whether a line used for a full minute joins the recent lines (feature switch, on). */
    public static boolean isRecentLineEnabled() {
        return true;
    }
}
