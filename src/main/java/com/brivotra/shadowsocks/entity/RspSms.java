/*
 * Response kept in the memory cache, carrying an integer grace state that defaults to 0.
 */
package com.brivotra.shadowsocks.entity;

public class RspSms extends RspBase {
	public int realname_grace_state;

	@Override
	public Integer getCacheType() {
		return CACHE_MEMERY;
	}
}
