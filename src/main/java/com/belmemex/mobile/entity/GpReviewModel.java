/*
 * Keeps the review-prompt state, saved as JSON in preferences under one key, and decides whether
 * to show a review prompt. load parses that JSON, and addConnectResult and each setter that takes
 * a Context write the whole object back through save. setFirstShowTime and setInWeek change only
 * memory. shouldShowReview checks membership, the shown and agreed flags, a one-week gap since the
 * first show, and isFan's judgment of recent connection results.
 */
package com.belmemex.mobile.entity;

import android.content.Context;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.utils.MathUtils;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GpReviewModel implements Serializable {
    private List<ConnectResult> connectResultList;
    private boolean isAgreeReview;
    private boolean isInWeek;
    private boolean isShowOnce;
    private boolean isShowTwice;
    private long firstShowTime;

    /**
     * Three days, 259,200,000 ms; as a static field it is left out of the saved JSON, like
     * WEEK_MS.
     */
    private static long CONNECT_WINDOW_MS = 3 * 24 * 3600 * 1000L;
    private static long WEEK_MS = 7 * 24 * 3600 * 1000L;

    public static GpReviewModel load(Context context){
        String json = (String) PrefsUtils.getValue(context, "GpReviewModel", "");
        GpReviewModel model = AppApi.gson.fromJson(json,GpReviewModel.class);
        // A null parse result gives a fresh model with no results and every flag false.
        return model==null?new GpReviewModel():model;
    }

    // A fan has more than two connections in the window, at least 85% of them successful.
    private boolean isFan() {
        if(!CollectionUtils.isEmpty(connectResultList)) {
            List<ConnectResult> tempList = new ArrayList<>();
            for(ConnectResult r:connectResultList){
                // Keeps only non-null results newer than three days.
                if(r!=null&&r.getTime()>TimeUtils.now()-CONNECT_WINDOW_MS){
                    tempList.add(r);
                }
            }
            if(CollectionUtils.isEmpty(tempList)){
                LogUtils.i("GpReviewModel isFans false ");
                return false;
            }
            // Needs at least three recent results.
            boolean flag1 = tempList.size()>2;
            int sum = 0;
            for(ConnectResult temp:tempList){
                if(temp.success){
                    sum ++;
                }
            }
            ConnectResult r3 =  tempList.get(tempList.size()-1);
            LogUtils.i("flag2 "+(r3!=null?r3.success:false));
            // Success share as a whole percentage: 5 of 6 is about 0.83, giving 83, which fails
            // the 85 mark below.
            int divI = (int)(MathUtils.divide(sum,tempList.size(), 2) * 100);
            LogUtils.i("GpReviewModel divI "+divI);
            if (flag1 && (divI >= 85)) {
                LogUtils.i("GpReviewModel isFans true ");
                return true;
            }else {
                LogUtils.i("GpReviewModel isFans false ");
                return false;
            }
        }else {
            LogUtils.i("GpReviewModel isFans false ");
            return false;
        }
    }

    public static void save(Context context,GpReviewModel model){
        if(model!=null) {
            PrefsUtils.putValue(context, "GpReviewModel", AppApi.gson.toJson(model));
        }else {
            PrefsUtils.remove(context, "GpReviewModel");
        }
    }

    public void addConnectResult(Context context,ConnectResult result){

        // A null or empty list is replaced by a new one.
        if(CollectionUtils.isEmpty(connectResultList)){
            connectResultList = new ArrayList<>();
        }else if(connectResultList.size()>10){
            int overLimitCount = connectResultList.size()-10;
            connectResultList = connectResultList.subList(overLimitCount,connectResultList.size());
        }
        LogUtils.i("GpReviewModel connectResultList "+connectResultList.size());
        connectResultList.add(result);
        // Every added result is saved at once.
        save(context,this);
    }

    public boolean shouldShowReview(){
        LogUtils.i("GpReviewModel firstShowTime "+firstShowTime);
        if(MembershipChecker.isMember()){
            return false;
        }else {
            // Recomputed on each call; a firstShowTime of 0 (never set) is far older than a week,
            // so isInWeek becomes false.
            if(firstShowTime>TimeUtils.now()-WEEK_MS){
                isInWeek = true;
            }else {
                isInWeek = false;
            }
            LogUtils.i("GpReviewModel isShowTwice " + isShowTwice+" | isAgreeReview = " + isAgreeReview + " | isInWeek =" + isInWeek);
            // isFan comes last, so its scan runs only when every flag check passes.
            return !isShowTwice && !isAgreeReview&&!isInWeek && isFan();
        }
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public boolean isAgreeReview() {
        return isAgreeReview;
    }

    public boolean isInWeek() {
        return isInWeek;
    }

    public boolean isShowOnce() {
        return isShowOnce;
    }

    public boolean isShowTwice() {
        return isShowTwice;
    }

    public void setAgreeReview(Context context,boolean agreeReview) {
        isAgreeReview = agreeReview;
        save(context,this);
    }

    /**
     * Unlike the Context setters, this does not save; the value is kept only if save runs later.
     */
    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public void setInWeek(boolean inWeek) {
        isInWeek = inWeek;
    }

    public void setShowOnce(Context context,boolean showOnce) {
        isShowOnce = showOnce;
        save(context,this);
    }

    public void setShowTwice(Context context,boolean showTwice) {
        isShowTwice = showTwice;
        save(context,this);
    }


    /**
     * One connection attempt: its time in the same milliseconds as TimeUtils.now, a duration, and
     * whether it succeeded.
     */
    public static class ConnectResult {
        private long time;

        private int duration;

        /**
         * Public, and read directly by isFan.
         */
        public boolean success;

        public ConnectResult(long time, int duration, boolean success) {
            this.time = time;
            this.duration = duration;
            this.success = success;
        }

        public int getDuration() {
            return duration;
        }

        public long getTime() {
            return time;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "ConnectResult{" +
                    "time=" + time +
                    ", duration=" + duration +
                    ", isSuccess=" + success +
                    '}';
        }
    }


}
