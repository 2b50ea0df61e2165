/*
 * Resolves a domain to its IPv4 addresses and finds the device's DNS servers. getDnsServers2 tries
 * three sources in turn and stops at the first that yields any address: the active network type's
 * link properties, then the net.dns1 to net.dns4 system properties read by reflection, then the
 * output of the getprop command. A Wi-Fi DHCP reader converts its integer addresses with intToIp.
 */
package com.brivotra.shadowsocks.available;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tordevio.core.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DnsUtils {

	private static String intToIp(int i) {
		return (i & MAX_NUM) + "." + ((i >> 8) & MAX_NUM) + "."
				+ ((i >> 16) & MAX_NUM) + "." + (i >> 24 & MAX_NUM);
	}

	/**
	 * A failed lookup leaves the empty array, so the result is an empty list rather than an
	 * exception. IPv6 addresses are dropped.
	 */
	public static List<String> resolveIpv4(String domain){
		List<String> ips = new ArrayList<>();
		InetAddress[] addresses = new InetAddress[0];
		try{
			addresses = InetAddress.getAllByName(domain);
		}catch (Exception e){
			LogUtils.w("mobDNS e => " + e);
		}

		LogUtils.i("mobDNS ==> " + addresses);
		for(InetAddress inetAddress : addresses){
			if(inetAddress instanceof Inet4Address){
				ips.add(inetAddress.getHostAddress());
			}
		}

		return ips;
	}

	// connectivity first, then system properties, then getprop output
	public static String[] getDnsServers2(Context context) {
		String[] servers = getDnsFromConnectivity(context);
		// Each source returns an empty array, never null, so checking the length is enough to move
		// on to the next one.
		if (servers.length == 0) {
			servers = getDnsFromSystemProperties();
			if (servers.length == 0) {
				servers = getDnsFromProperties();
			}
		}
		return servers;
	}

	private static String[] getDnsFromProperties() {
		List<String> dsServers = new LinkedList<String>();
		try {
			Process p = Runtime.getRuntime().exec("getprop");
			InputStream inputStream = p.getInputStream();
			LineNumberReader lnr = new LineNumberReader(
					new InputStreamReader(inputStream));
			String line = null;
			while ((line = lnr.readLine()) != null) {
				int split = line.indexOf("]: [");
				if (split == -1) {
					continue;
				}
				String property = line.substring(1, split);
				String value = line.substring(split + 4, line.length() - 1);

				// Accepts any key ending in .dns or .dns1 to .dns4, whatever its prefix.
				if (property.endsWith(".dns") || property.endsWith(".dns1")
						|| property.endsWith(".dns2")
						|| property.endsWith(".dns3")
						|| property.endsWith(".dns4")) {
					// The try surrounds the whole loop, so an IOException from a value that cannot
					// be resolved ends the scan and keeps the servers already collected.
					InetAddress ip = InetAddress.getByName(value);
					if (ip == null) {
						continue;
					}
					String ipAddress = ip.getHostAddress();
					if (ipAddress == null || ipAddress.length() == 0) {
						continue;
					}

					dsServers.add(ipAddress);
				}
			}
		} catch (IOException e) {
		}

		return dsServers.isEmpty() ? new String[] {}
				: (String[]) dsServers.toArray(new String[dsServers.size()]);
	}

	private static String[] getDnsFromConnectivity(Context context) {
		List<String> dsServers = new LinkedList<String>();
		// Below API 21 this source returns an empty array, and the caller falls back to the
		// property sources.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			return new String[] {};
		}

		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
				for (Network network : cm.getAllNetworks()) {
					NetworkInfo networkInfo = cm.getNetworkInfo(network);
					// Only networks of the same type as the active one contribute. With Wi-Fi
					// active, every Wi-Fi network's DNS servers are added, and duplicates are
					// kept.
					if (activeNetworkInfo != null && networkInfo != null
							&& networkInfo.getType() == activeNetworkInfo.getType()) {
						LinkProperties lp = cm.getLinkProperties(network);
						if (lp == null) {
							continue;
						}
						for (InetAddress dns : lp.getDnsServers()) {
							dsServers.add(dns.getHostAddress());

						}
					}
				}
			}
		}

		return dsServers.isEmpty() ? new String[] {}
				: (String[]) dsServers.toArray(new String[dsServers.size()]);
	}

	/**
	 * 基于反射方法的访问器类
	 *
	 */
	private static class SystemPropertyAccessor {
		private static Method getMethod;
		private static Method setMethod;
		private static boolean initialized = false;

		/**
		 * initialized is set before the lookup, so a failed reflection is not retried. get then
		 * keeps returning its default.
		 */
		public static void init() {
			if (!initialized) {
				initialized = true;
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					setMethod = c.getDeclaredMethod("set", String.class,
							String.class);
					setMethod.setAccessible(true);
					getMethod = c.getDeclaredMethod("get", String.class,
							String.class);
					getMethod.setAccessible(true);
				} catch (Throwable thr) {
				}
			}
		}

		public static void set(String key, String value) {
			if (setMethod != null) {
				try {
					setMethod.invoke(null, key, value);
				} catch (Throwable thr) {
				}
			}
		}

		/**
		 * Returns def when the method was not found or the call throws.
		 */
		public static String get(String key, String def) {
			if (getMethod != null) {
				try {
					return (String) getMethod.invoke(null, key, def);
				} catch (Throwable thr) {
				}
			}
			return def;
		}
	}

	private static String[] getDnsFromSystemProperties() {
		SystemPropertyAccessor.init();
		final String[] SYSTEM_PROPERTY_KEYS = { "net.dns1", "net.dns2",
				"net.dns3", "net.dns4" };
		List<String> sysDnsList = new LinkedList<String>();
		for (String propertyKey : SYSTEM_PROPERTY_KEYS) {
			String sysDns = "";
			// Any failure skips only the current key, unlike the getprop path, where one failure
			// ends the scan.
			try {
				sysDns = SystemPropertyAccessor.get(propertyKey, "");
				if (sysDns == null || sysDns.isEmpty()) {
					continue;
				}
				InetAddress ip = InetAddress.getByName(sysDns);
				if (ip == null) {
					continue;
				}
				String ipAddress = ip.getHostAddress();
				if (ipAddress == null) {
					continue;
				}
				if (ipAddress.isEmpty()) {
					continue;
				}
				sysDnsList.add(ipAddress);
			} catch (Throwable thr) {
				continue;
			}
		}

		return sysDnsList.toArray(new String[sysDnsList.size()]);
	}


	private final static int MAX_NUM = 255;
	/**
	 * Returns an empty array when Wi-Fi is off. A dns1 or dns2 of 0 means no value and is skipped;
	 * the others go through intToIp.
	 */
	private static String[] getDnsFromWifi(Context context) {
		List<String> dsServers = new LinkedList<String>();
		try {
			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wifiManager == null || !wifiManager.isWifiEnabled()) {
				return new String[] {};
			}
			DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
			if (dhcpinfo != null) {
				if (dhcpinfo.dns1 != 0) {
					dsServers.add(intToIp(dhcpinfo.dns1));
				}
				if (dhcpinfo.dns2 != 0) {
					dsServers.add(intToIp(dhcpinfo.dns2));
				}
			}
		} catch (Exception e) {
		}
		return dsServers.isEmpty() ? new String[] {}
				: (String[]) dsServers.toArray(new String[dsServers.size()]);
	}

}
