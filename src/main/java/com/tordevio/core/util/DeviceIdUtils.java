/*
 * Produces a device identifier and keeps copies of it in a hidden file and in a preference entry.
 * The file sits on shared storage, or in app-private storage when none is mounted. getDeviceId
 * tries the file first, then the preference, and only then builds a new MD5 hash from the MAC
 * address or a random UUID plus the time and a random number. getUniqueId hashes the same sources
 * without storing anything.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

public class DeviceIdUtils {
    private static final String deviceFileName = ".DEVICES";
    private static final String uuidKey = "MY_UUID";
    private static final String devicesPath = "transocks/devices";
    private static final String proDevicesPath = "transocks/prodevices";
    private static final String tvDevicesPath = "transocks/tvdevices";

    /**
     * Two hex digits per byte: a negative byte is shifted into 0..255 and values below 16 get a
     * leading zero, so byte -5 becomes 251 and prints "fb", and byte 10 prints "0a".
     */
    private static String toHex(byte[] data, boolean upperCase) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = data[i];
            if (halfbyte < 0) {
                halfbyte += 256;
            }
            if (halfbyte < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(halfbyte));
        }
        if (upperCase) {
            return buffer.toString().toUpperCase();
        } else {
            return buffer.toString().toLowerCase();
        }
    }

    /**
     * App id "38" selects the pro path, "40" the tv path, and any other value the default. The
     * base directory depends on whether external storage is mounted at the moment of the call, so
     * the resolved file can differ between calls.
     */
    private static File getDeviceIdFile(Context aContext) {
        File file;
        String locDevicesPath;
        if ("38".equals(FobApp.appId)) {
            locDevicesPath = proDevicesPath;
        } else if ("40".equals(FobApp.appId)) {
            locDevicesPath = tvDevicesPath;
        } else {
            locDevicesPath = devicesPath;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directory = new File(Environment.getExternalStorageDirectory(), locDevicesPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            file = new File(directory, deviceFileName);
        } else {
            File directory = new File(aContext.getFilesDir(), locDevicesPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            file = new File(directory, deviceFileName);
        }
        return file;
    }

    private static String getMacAddress() {
        StringBuffer buffer = new StringBuffer();
        try {
            // Tries eth1 first and then wlan0; with neither present the result is empty, which
            // callers treat as no MAC.
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return "";
            }
            byte[] macBytes = nif.getHardwareAddress();
            for (byte b : macBytes) {
                // Each byte becomes two upper-case hex digits and a colon, and the last colon is
                // then removed, so bytes 0x0A, 0xFF give "0A:FF".
                buffer.append(String.format("%02X:", b));
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            return buffer.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives 32 hex characters, or an empty string if hashing throws; getBytes uses the platform
     * default charset.
     */
    private static String md5(String s, boolean upperCase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            return toHex(messageDigest, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the id from the device file, falls back to the stored preference,
     * and otherwise generates a new id from the MAC address (or a random UUID).
     */
    public static String getDeviceId(Context context) {
        String rawId = "";
        // A missing or unreadable file yields null, which TextUtils.isEmpty treats like an empty
        // id.
        if (PermissionUtils.hasWriteStoragePermission()) {
            rawId = readDeviceIdFile(context);
        }
        if (!TextUtils.isEmpty(rawId)) {
            SharedPrefsUtil.put(context, uuidKey, rawId);
        } else {
            // Without a file id, a stored preference is reused and, when permission allows,
            // written back so the file copy is restored.
            rawId = (String) SharedPrefsUtil.getValue(context, uuidKey, "");
            if(!TextUtils.isEmpty(rawId)){
                if (PermissionUtils.hasWriteStoragePermission()) {
                    saveDeviceIdFile(rawId, context);
                }
                return rawId;
            }
            if (TextUtils.isEmpty(rawId)) {
                StringBuffer buffer = new StringBuffer();
                try {
                    // The seed is the colon-free MAC, or a dash-free UUID when no MAC is found,
                    // followed by current millis and a random value in 0..99999, so the
                    // 32-character lowercase hash cannot be reproduced later.
                    buffer.append(getMacAddress().replace(":", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (buffer.length() <= 0) {
                    buffer.append(UUID.randomUUID().toString().replace("-", ""));
                }
                buffer.append(System.currentTimeMillis());
                buffer.append(new Random().nextInt(100000));
                String did = md5(buffer.toString(), false);
                if (buffer.length() > 0) {
                    saveDeviceIdFile(did, context);
                }
                return did;
            }
        }
        return rawId;
    }

    /**
     * Stores nothing and adds no time or random part, so the same MAC always yields the same hash;
     * without a MAC a fresh UUID is hashed and prefixed "UUID", giving 36 characters that change
     * on every call.
     */
    public static String getUniqueId(){
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(getMacAddress().replace(":", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("sa " + buffer.toString());
        boolean useUUID = false;
        if (buffer.length() <= 0) {
            buffer.append(UUID.randomUUID().toString().replace("-", ""));
            useUUID = true;
        }
        String did = md5(buffer.toString(), false);
        LogUtils.i("md5 " + did);
        if (useUUID) {
            did = "UUID" + did;
        }
        return did;
    }

    /**
     * Decodes the whole file as UTF-8, one character at a time.
     */
    private static String readDeviceIdFile(Context context) {
        File deviceFile = getDeviceIdFile(context);

        StringBuffer buffer = new StringBuffer();

        try {
            FileInputStream fis = new FileInputStream(deviceFile);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader reader = new BufferedReader(isr);
            int ch;
            while ((ch = reader.read()) > -1) {
                buffer.append((char) ch);
            }
            reader.close();
        } catch (IOException e) {
            return null;
        }

        return buffer.toString();
    }

    /**
     * Preferences are written before the file, so a file write failure, which is only logged,
     * still leaves the id stored; the file is overwritten, not appended.
     */
    private static void saveDeviceIdFile(String deviceID, Context context) {
        SharedPrefsUtil.put(context, uuidKey, deviceID);

        File deviceFile = getDeviceIdFile(context);

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(deviceFile);
            Writer writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(deviceID);
            writer.close();
        } catch (IOException e) {
            LogUtils.i("saveDeviceID => " + e);
        }
    }
}
