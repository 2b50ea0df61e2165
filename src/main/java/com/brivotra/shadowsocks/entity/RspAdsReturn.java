/*
 * Ad return reward result with days, expiry time and remaining count; setCache does not store it.
 */
package com.brivotra.shadowsocks.entity;

public class RspAdsReturn extends RspBase {
    public int return_days;
    public Long expire_at_time;
    public int left_count;
}
