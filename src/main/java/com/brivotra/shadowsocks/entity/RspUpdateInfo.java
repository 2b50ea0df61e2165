/*
 * Memory-cached response to an update check. isForceUpdate compares the installed version code
 * with the cached force_version.
 */
package com.brivotra.shadowsocks.entity;

import android.content.Context;

import com.tordevio.core.util.DeviceUtils;
import com.brivotra.shadowsocks.BaseApp;

public class RspUpdateInfo extends RspBase {

	public UpdateInfo update_info;
	public boolean notified;

	@Override
	public Integer getCacheType() {
		return CACHE_MEMERY;
	}

	public static class UpdateInfo {
		public boolean isForce = false;
		public int version;
		public int force_version;
		public String checksum;
		public String download_url;
		public String whatsnew;
		public String version_name;
		public int size;
	}

	public static boolean isForceUpdate() {
		Context context = BaseApp.getAppContext2();
		int versionCode = DeviceUtils.getVersionCode(context);
		RspUpdateInfo updateInfo = (RspUpdateInfo) RspBase.getCache(RspUpdateInfo.class);
		if (updateInfo != null && updateInfo.update_info != null) {
			// Example: an installed code of 12 with force_version 12 gives true, and 13 gives
			// false. Without cached info the result is false, and the isForce field is not
			// consulted.
			if (versionCode <= updateInfo.update_info.force_version) {
				return true;
			}
		}

		return false;
	}
}
