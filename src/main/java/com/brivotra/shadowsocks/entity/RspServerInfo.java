/*
 * Cached server response with a hello URL and list plus a checksum.
 */
package com.brivotra.shadowsocks.entity;

import java.util.Arrays;

public class RspServerInfo extends RspBase {
	public String hello_url;
	public String[] hello_list;
	public String checksum;

	@Override
	public Integer getCacheType() {
		return CACHE_SD_CARD;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the list contents; checksum is left out.
		return "RspServerInfo{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", hello_url='" + hello_url + '\'' +
				", hello_list=" + Arrays.toString(hello_list) +
				'}';
	}
}
