/*
 * Route rules response holding subnets and two Domains groups, each split into direct, proxy and
 * reject lists; it does not extend RspBase.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

public class RspRouteInfo {
	public String status;
	public String version;
	public String error;
	public List<String> subnets;
	public Domains domains;
	public Domains apps;

	public class Domains {
		public List<String> directList;
		public List<String> proxyList;
		public List<String> rejectList;
	}


}
