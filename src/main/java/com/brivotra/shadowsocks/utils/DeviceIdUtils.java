/*
 * Produces a device identifier. getDeviceId checks a memory cache and then preferences. Otherwise
 * it builds a seed from the MAC address of eth1 or wlan0, falling back to a random UUID, hashes
 * the seed plus the current time and a random number with MD5, and saves and caches the result.
 * getDeviceIdWithPrefix hashes only the seed and keeps nothing. A separate path picks a
 * per-product file on external or internal storage and reads it whole.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.BaseApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

/**
 * 设备唯一标识获取工具类。
 * 设备 ID 生成策略：
 * <ol>
 *     <li>优先返回内存或 SharedPreferences 中已缓存的设备 ID</li>
 *     <li>以 eth1 或 wlan0 网卡的 MAC 地址（去掉冒号）作为种子，取不到时使用随机 UUID</li>
 *     <li>拼接当前时间戳与随机数后取 MD5，保存到 Prefs 并缓存到内存中</li>
 * </ol>
 *
 */
public class DeviceIdUtils {

	/**
	 * Memory cache shared by all callers, where empty means not yet loaded; while getDeviceId
	 * builds a new ID it briefly holds the seed here until the final hash replaces it.
	 */
	private static String cachedDeviceId = "";

    private static final String tvDevicesDirName = "transocks/tvdevices";
    private static final String proDevicesDirName = "transocks/prodevices";
    private static final String devicesDirName = "transocks/devices";
    private static final String devicesFileName = ".DEVICES";
    /**
     * Preference key that the generated ID is saved under and read back from.
     */
    private static final String uuidKey = "MY_UUID";

	/**
	 * Writes two hex digits per byte in the chosen case. For example, byte -1 becomes 255 and then
	 * ff, and byte 5 becomes 05.
	 */
	private static String bytesToHex(byte[] bytes, boolean upperCase) {
		// 将字节数组转换为十六进制字符串，负的 byte 先加 256 转成无符号值
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int bt = bytes[i];
			if (bt < 0) {
				bt += 256;
			}
			if (bt < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(bt));
		}
		if (upperCase) {
			return sb.toString().toUpperCase();
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * Picks the subfolder by BaseApp.productId: "38" or "40" each get their own folder, anything
	 * else the default. It prefers external storage when mounted, creates the folder if needed,
	 * and returns the .DEVICES file there without creating the file itself.
	 */
	private static File getDevicesDir(Context context) {
        String dirname = devicesDirName;
        if ("38".equals(BaseApp.productId)){
            dirname = proDevicesDirName;
        } else if ("40".equals(BaseApp.productId)){
            dirname = tvDevicesDirName;
        }
		File f = null;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {  //sd卡是否可用
			File dir = new File(Environment.getExternalStorageDirectory(), dirname);  //获取SD卡目录
			if (!dir.exists())
				dir.mkdirs();
			f = new File(dir, devicesFileName);  //文件名以及扩展名 
			LogUtils.i("MEDIA_MOUNTED getDevicesDir  = "+ f.getAbsolutePath());
		} else {
			File dir = new File(context.getFilesDir(), dirname);  //获取机身目录的目录
			if (!dir.exists())
				dir.mkdirs();
			f = new File(dir, devicesFileName);  //文件名以及扩展名
			LogUtils.i("getDevicesDir = "+ f.getAbsolutePath());
		}
		return f;
	}

	/**
	 * Returns the address as colon-separated uppercase hex pairs with the trailing colon removed,
	 * or an empty string when neither interface exists or the lookup throws SocketException.
	 */
	private static String getMacAddress() {
		StringBuffer sb = new StringBuffer();
		try {
			NetworkInterface network = NetworkInterface.getByName("eth1");   //有线网卡
			if (network == null) {
				network = NetworkInterface.getByName("wlan0");//无线网卡
			}
			if (network == null) {
				return "";
			}
			byte[] addr = network.getHardwareAddress();
			for (byte b : addr) {
				sb.append(String.format("%02X:", b));
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		} catch (SocketException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Hashes msg's bytes in the platform default charset into 32 hex digits, or returns an empty
	 * string if hashing throws.
	 */
	private static String md5(String msg, boolean upperCase) {
		String r = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(msg.getBytes());
			r = bytesToHex(messageDigest.digest(), upperCase);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public static String getDeviceId(Context c) {
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			return cachedDeviceId;
		}
		cachedDeviceId = (String) PrefsUtils.getValue(c, uuidKey, "");
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			LogUtils.i("get share devicesId ==> "+cachedDeviceId);
			return cachedDeviceId;
		}
		StringBuffer sb = new StringBuffer();
		try {
			// Any exception from the MAC lookup is caught here, which leaves sb empty so the UUID
			// branch supplies the seed instead.
			cachedDeviceId = getMacAddress().replace(":", "");
			LogUtils.i("getLocalMac devicesId = > "+cachedDeviceId);
			sb.append(cachedDeviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (sb.length()<=0){
			cachedDeviceId = UUID.randomUUID().toString().replace("-", "");
			sb.append(cachedDeviceId);
			LogUtils.i("randomUUID devicesId = > "+cachedDeviceId);
		}

		// The time and a random number from 0 to 99999 make each fresh generation differ, even on
		// the same device; only the saved preference keeps the ID stable across calls.
		sb.append(System.currentTimeMillis());
		Random random = new Random();
		sb.append(random.nextInt(100000));
		String devicesId = md5(sb.toString(), false);

		LogUtils.i("after random devicesId");
		// sb holds at least the timestamp by now, so the new ID is saved every time this point is
		// reached.
		if (sb.length() > 0) {
			// 保存生成的设备 ID
			saveDeviceId(devicesId, c);
		}
		cachedDeviceId = devicesId;
		return cachedDeviceId;
	}

	/**
	 * Nothing is cached or saved. With a MAC address every call returns the same hash; without
	 * one, each call returns a new UUID-based hash prefixed with "UUID".
	 */
	public static String getDeviceIdWithPrefix() {
		boolean random = false;
		StringBuffer sb = new StringBuffer();
		try {
			String local_id = getMacAddress().replace(":", "");
			sb.append(local_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.i("sa " + sb.toString());
		if (sb.length() <= 0) {
			sb.append(UUID.randomUUID().toString().replace("-", ""));
			random = true;
		}
		String devicesId = md5(sb.toString(), false);
		LogUtils.i("md5 " +devicesId);
		return random ? "UUID" + devicesId : devicesId;
	}

	/**
	 * Reads the whole .DEVICES file one char at a time as UTF-8, and returns null on any
	 * IOException, including a missing file.
	 */
	private static String readDeviceId(Context c) {
		File visitorFile = getDevicesDir(c);
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream inputStream = new FileInputStream(visitorFile);
			InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(streamReader);
			int index;
			while ((index = bufferedReader.read()) > -1) {
				sb.append((char) index);
			}
			bufferedReader.close();
			return sb.toString();
		} catch (IOException e) {
			LogUtils.i("readDeviceID IOException = "+e);
		}
		return null;
	}


	private static void saveDeviceId(String devices, Context c) {
		PrefsUtils.putValue(c,uuidKey,devices);
	}
}
