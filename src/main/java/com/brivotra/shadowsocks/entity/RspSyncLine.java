/*
 * Bare status and error reply that stands apart from RspBase and its caching.
 */
package com.brivotra.shadowsocks.entity;

public class RspSyncLine {
	public String status;
	public String error;
}
