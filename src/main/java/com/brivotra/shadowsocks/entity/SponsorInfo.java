/*
 * A single sponsor entry that holds only a nickname string.
 */
package com.brivotra.shadowsocks.entity;

public class SponsorInfo {
	public String nick;
}
