/*
 * Static file helpers built around an app-specific transocks cache folder. They copy a file into a
 * directory, resolve and create cache locations, read and write whole text files, and hash files
 * with MD5, either one file or a whole directory tree. getFileDigests builds on computeMd5, and
 * the cache-path helpers create their folder on demand. Most failures are logged or printed and
 * turned into null, false or empty results instead of being thrown.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {

    private static final String CACHE_DIR_NAME = "transocks";

    /**
     * Copies oldPath into the directory newPath under the same file name, e.g. "/a/b.txt" to "/c"
     * gives "/c/b.txt". Nothing happens when the source is missing or is a directory.
     */
    public static void copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File file = new File(newPath + File.separator + oldFile.getName());

        if (oldFile.exists() && oldFile.isFile()) {
            // An existing target is deleted first, so the append-mode stream below starts from an
            // empty file instead of adding to the old content.
            if (file.exists()) {
                file.delete();
                try {
                    file.getParentFile().mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file.getParentFile().mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                FileInputStream fis = new FileInputStream(oldFile);
                FileOutputStream fos = new FileOutputStream(file, true);
                byte[] buff = new byte[1024];
                try {
                    int len;
                    while ((len = fis.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a File inside the internal cache's transocks folder. The folder is created if it is
     * missing, but the file itself is not.
     */
    public static File getCacheFile(Context context, String name) {
        String cachePath = context.getCacheDir().getPath() + File.separator + CACHE_DIR_NAME;
        LogUtils.d(cachePath);
        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return new File(f, name);
    }

    /**
     * Map: path -> MD5
     */
    public static Map<String, String> getFileDigests(File dir, boolean recursion) {
        if (dir.isDirectory()) {
            Map<String, String> result = new HashMap<String, String>();
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory() && recursion) {
                    Map<String, String> subFiles = getFileDigests(file, recursion);
                    result.putAll(subFiles);
                } else {
                    String md5 = computeMd5(file);
                    if (md5 != null) {
                        result.put(file.getPath(), md5);
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public static File getExternalCacheFile(Context context, String name) {
        return new File(context.getExternalCacheDir() + File.separator + name);
    }

    /**
     * Uses a transocks folder on external storage when that storage is mounted or built in, and
     * the internal cache directory otherwise. In both cases the folder is created before its path
     * is returned.
     */
    public static String getCacheDirPath(Context context) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + CACHE_DIR_NAME;
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator + CACHE_DIR_NAME;
        }
        LogUtils.d("cachePath:" + cachePath);
        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return cachePath;
    }

    public static File getExternalStorageRoot() {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Returns null for anything that is not a regular file, and on any read or digest error.
     */
    public static String computeMd5(File file) {
        if (!file.isFile())
            return null;
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a digest that
        // starts with a zero byte yields fewer than 32 hex characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * Returns null for an empty path or a missing file, and the trimmed text otherwise. Lines are
     * joined with no separator, so "a\nb" reads back as "ab". If reading fails partway, whatever
     * was appended up to that point is still returned.
     */
    public static String readTextFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {

            } finally {
                inputStream.close();
                reader.close();
            }
        } catch (Exception | OutOfMemoryError e) {
        }

        return buffer.toString().trim();
    }

    /**
     * Returns true only after the bytes are written and flushed. A null or empty string writes
     * nothing and returns false.
     */
    public static boolean writeTextFile(String string, String filePath, boolean append) {
        boolean ret = false;
        if (!TextUtils.isEmpty(string)) {
            int fileLen = string.length();
            final String cachePath = filePath;
            File f = new File(cachePath);
            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(f, append);
                byte[] fileByte = new byte[fileLen];
                try {
                    fileByte = string.getBytes();
                    fileOutputStream.write(fileByte);
                    // In append mode each record is followed by "||", so two calls with "x" and
                    // then "y" leave "x||y||".
                    if (append) {
                        fileOutputStream.write("||".getBytes());
                    }
                    fileOutputStream.flush();
                    ret = true;
                } catch (IOException e) {
                    LogUtils.d("cachePath:" + e.getMessage());
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                LogUtils.d("cachePath:" + e.getMessage());
            } catch (OutOfMemoryError e) {
            }
        }
        return ret;
    }

}
