/*
 * Access token with its type and expiry; exp is a boxed Long, so it stays null when unset.
 */
package com.brivotra.shadowsocks.entity;

public class TokenInfo {
	public Long exp;
	public String access_token;
	public String token_type;
}
