/*
 * Holds account credentials as a cached response. The static helpers build a fresh instance from
 * one new value plus one value read from the cached entry, then write it back to the cache.
 */
package com.brivotra.shadowsocks.entity;

public class RspRegister extends RspBase {
	public String username;
	public String password;
	public String email;
	public String phone;
	public String cc;
	public RspRegister free_user;
	public String shanhai_id;

	public RspRegister(String username, String password) {
		this.username = username;
		this.password = password;
		this.shanhai_id = "unset";
	}

	@Override
	public Integer getCacheType() {
		return CACHE_SD_CARD;
	}

	public static RspRegister setCache(String username, String password) {
		RspRegister rspRegister = new RspRegister(username, password);
		rspRegister.setCache();
		return rspRegister;
	}

	/**
	 * The email is placed in the username slot. Because a new object is built, the old entry's
	 * email, phone, cc and free_user are not carried over.
	 */
	public static RspRegister setCacheMail(String email) {
		RspRegister rspRegisterOld = (RspRegister) RspBase.getCache(RspRegister.class);
		RspRegister rspRegister = new RspRegister(email, rspRegisterOld.password);
		rspRegister.setCache();
		return rspRegister;
	}

	public void cache(String username, String password) {
		this.username = username;
		this.password = password;
		this.setCache();
	}

	public static RspRegister setCachePassword(String password) {
		RspRegister rspRegisterOld = (RspRegister) RspBase.getCache(RspRegister.class);
		RspRegister rspRegister = new RspRegister(rspRegisterOld.username, password);
		rspRegister.setCache();
		return rspRegister;
	}
}
