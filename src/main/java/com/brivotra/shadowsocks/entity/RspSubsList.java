/*
 * Subscription list response: the total count and the SubsInfo entries.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

public class RspSubsList extends RspBase {
	public int total;
	public List<SubsInfo> list;
}
