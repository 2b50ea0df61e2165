/*
 * Tallies the answers of one batch of probes: it succeeds when any probe answered, and it has
 * ended once successes plus failures reach the batch size. For size 3, the sequence fail, fail,
 * success ends the batch with mIsSuccess true, while three failures end it false.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.log.LogUtils;

import java.util.Locale;

public class LiveResult {
    public int mSuccessTimes;
    public int mFailTimes;
    public boolean mIsSuccess;
    public boolean mStart;

    private int mSize;
    private String mTag = "LiveResult";

    public boolean mIsSock;

    public LiveResult(String tag, int size, boolean isSock) {
        mTag = tag;
        mSize = size;
        mIsSock = isSock;
    }

    public synchronized void success() {
        mIsSuccess = true;
        mSuccessTimes++;
        LogUtils.i(String.format("tag : %s , check live success", mTag));
    }

    public synchronized void fail() {
        mFailTimes++;
        // Success is cleared only when every probe failed; reset already starts it at false.
        if (mFailTimes == mSize) {
            mIsSuccess = false;
        }
        LogUtils.i(String.format(Locale.US, "tag : %s , check live fail , times = %d , size = %d", mTag, mFailTimes, mSize));
    }

    public boolean isEnd() {
        return mSuccessTimes + mFailTimes == mSize;
    }

    public void reset() {
        mSuccessTimes = 0;
        mFailTimes = 0;
        mIsSuccess = false;
        mStart = false;
    }

    public void start(){
        mStart = true;
    }
}
