/*
 * One page of sponsor entries with the total page count; the cache type is left to RspBase.
 */
package com.brivotra.shadowsocks.entity;

import java.util.ArrayList;

public class RspSponsors extends RspBase {
	public int total_pages;
	public ArrayList<SponsorInfo> sponsors;
}
