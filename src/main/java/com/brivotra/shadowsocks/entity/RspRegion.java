/*
 * Keeps the user's region choice: the chosen region name and an auto-mode flag are stored in
 * preferences, while the list of regions comes from the RspRegion held in the RspBase cache.
 * getSelected matches the stored name against that list through getCache and falls back to the
 * first entry of the list.
 */
package com.brivotra.shadowsocks.entity;

import android.text.TextUtils;

import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.ArrayList;

public class RspRegion extends RspBase {
	public ArrayList<RegionInfo> regions;

	@Override
	public Integer getCacheType() {
		return CACHE_SD_CARD;
	}

	/**
	 * Example: a stored name of "", or a name no longer in the cached list, makes getCache return
	 * null, so the first cached region is returned instead; with no cache or an empty list the
	 * result is null.
	 */
	public static RegionInfo getSelected() {
		String selectedRegion = (String) PrefsUtils.getValue(BaseApp.getAppContext2(), "history_region", "");
		RegionInfo regionInfo = getCache(selectedRegion);
		if (regionInfo == null) {
			RspRegion rspRegion = (RspRegion) RspBase.getCache(RspRegion.class);
			if (rspRegion != null && rspRegion.regions != null && rspRegion.regions.size() > 0) {
				regionInfo = rspRegion.regions.get(0);
			}
		}
		return regionInfo;
	}

	/**
	 * Null for an empty name, no cached list, or a cached list with null regions.
	 */
	public static RegionInfo getCache(String regionName) {
		if (TextUtils.isEmpty(regionName)) {
			return null;
		}
		RspRegion rspRegion = (RspRegion) RspBase.getCache(RspRegion.class);
		if (rspRegion != null && rspRegion.regions != null) {
			for (RegionInfo regionInfo : rspRegion.regions) {
				if (regionName.equals(regionInfo.name)) {
					return regionInfo;
				}
			}
		}
		return null;
	}

	public static void setSelected(String regionName) {
		PrefsUtils.putValue(BaseApp.getAppContext2(), "history_region", regionName);
	}
	public static Boolean isAutoMode() {
		// Returns true when no value has been stored yet.
		return (Boolean) PrefsUtils.getValue(BaseApp.getAppContext2(), "auto_mode", Boolean.TRUE);
	}
	public static void setAutoMode(Boolean isAuto) {
		PrefsUtils.putValue(BaseApp.getAppContext2(), "auto_mode", isAuto);
	}

}
