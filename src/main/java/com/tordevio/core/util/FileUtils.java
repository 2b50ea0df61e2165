/*
 * File helpers for copying, locating cache folders, MD5 hashing, checking existence and reading or
 * writing whole text files. Errors are mostly caught and printed or logged, so callers get null,
 * false or an empty string instead of an exception. Existence checks chain from fileExists to
 * pathExists to uriExists, which on Android 10 and later also accepts a readable content URI. The
 * one shared value is the cache subfolder name.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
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
    /**
     * Subfolder name appended to both the internal cache dir and the external storage root by
     * getCacheFile and getCachePath.
     */
    private static final String cacheFolder = "transocks";

    /**
     * Copies a regular file into targetFolder under the same name, replacing any existing file; a
     * missing source or a directory source does nothing. The target folder is not created here.
     */
    public static void copyFile(String sourcePath, String targetFolder) {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetFolder + File.separator + sourceFile.getName());

        if (sourceFile.exists() && sourceFile.isFile()) {
            // Deleting and recreating empties the target, which matters because the output stream
            // below opens in append mode; otherwise the copy would follow the old contents.
            if (targetFile.exists()) {
                targetFile.delete();
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(targetFile, true);
                // Reads in 1024-byte chunks; the last read can return fewer bytes, so only len
                // bytes are written each time.
                byte buff[] = new byte[1024];
                int len;
                while ((len = fis.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fis.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a handle such as cacheDir/transocks/a.bin for filename "a.bin", creating the
     * transocks folder if needed but not the file itself.
     */
    public static File getCacheFile(Context context, String filename) {
        String cacheFolderPath = context.getCacheDir().getPath() + File.separator + cacheFolder;
        LogUtils.d(cacheFolderPath);
        File cacheFolder = new File(cacheFolderPath);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return new File(cacheFolder, filename);
    }

    /**
     * Maps each file path to its MD5 hex string and returns null when folder is not a directory.
     * With deep false, subfolders go to md5Of, which returns null for them, so they are left out.
     * With deep true, nested results are merged, and full paths keep keys distinct.
     */
    public static Map<String, String> hashFilesIn(File folder, boolean deep) {
        if (!folder.isDirectory()) {
            return null;
        }
        Map<String, String> hashes = new HashMap<>();
        File files[] = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory() && deep) {
                hashes.putAll(hashFilesIn(file, deep));
            } else {
                String hash = md5Of(file);
                if (hash != null) {
                    hashes.put(file.getPath(), hash);
                }
            }
        }
        return hashes;
    }

    /**
     * Path built by string concatenation; neither the folder nor the file is created or checked.
     */
    public static File getExternalCacheFile(Context context, String fname) {
        File f = new File(context.getExternalCacheDir() + File.separator + fname);
        return f;
    }

    public static String getCachePath(Context context) {
        String cachePath;
        // Uses external storage when media is mounted or storage is not removable, so
        // non-removable storage is chosen even when not mounted; otherwise the internal cache is
        // used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + cacheFolder;
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator + cacheFolder;
        }
        LogUtils.d("cachePath:" + cachePath);
        File cacheFolder = new File(cachePath);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return cachePath;
    }

    public static File getExternalRoot() {
        File f = new File(Environment.getExternalStorageDirectory().getPath());
        return f;
    }

    /**
     * No existence check; only an empty path, as judged by FileBridge.isEmptyPath, yields null.
     */
    public static File fileFromPath(String path) {
        return FileBridge.isEmptyPath(path) ? null : new File(path);
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks; non-regular files and any exception give
     * null.
     */
    public static String md5Of(File file) {
        if (!file.isFile()) {
            return null;
        }
        int len;
        byte buffer[] = new byte[1024];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes the digest read as positive, and toString(16) drops leading zeros, so a
        // digest whose first byte is 0x0a gives a string starting with "a" and shorter than 32
        // characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * 从文件路径中获取文件名
     *
     * @param mPath 文件路径地址
     * @return 文件名
     */
    public static String getFileName(String mPath) {
        // The default is a single space, returned for an empty path or one without a slash. For
        // example, "/sdcard/x/log.txt" gives "log.txt", "log.txt" gives " ", and a path ending in
        // "/" gives "".
        String filterPath = " ";
        if (!TextUtils.isEmpty(mPath) && mPath.contains("/")) {
            try {
                filterPath = mPath.substring(mPath.lastIndexOf("/") + 1);
            } catch (Exception e) {
                LogUtils.w("getFileName error => " + mPath);
                filterPath = "";
            }
        }
        return filterPath;
    }

    /**
     * Null gives false; a file missing on disk is retried through pathExists with its absolute
     * path.
     */
    public static boolean fileExists(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        return FileUtils.pathExists(file.getAbsolutePath());
    }

    /**
     * Tries the string as a filesystem path first, then as a content URI.
     */
    public static boolean pathExists(String path) {
        File file = fileFromPath(path);
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        return uriExists(path);
    }

    /**
     * Before Android 10 this always returns false. Otherwise the path is parsed as a URI and
     * opened for reading only to prove access, and the descriptor is closed at once. Only
     * FileNotFoundException is handled here.
     */
    private static boolean uriExists(final String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        Uri uri;
        AssetFileDescriptor descriptor;
        try {
            uri = Uri.parse(path);
            // just test can open or not
            descriptor = FobApp.getAppContext().getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (final FileNotFoundException e) {
            return false;
        }
        if (descriptor == null) {
            return false;
        }
        try {
            descriptor.close();
        } catch (final IOException ignore) {
        }
        return true;
    }

    /**
     * 读取文件内所有内容
     */
    public static String readTextFile(String path) {
        // Null for an empty path or a missing file. Lines are joined without separators, so "a\nb"
        // becomes "ab", and the result is trimmed. Read errors and OutOfMemoryError are swallowed
        // and return whatever was read so far, possibly "".
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String text;
            try {
                while ((text = br.readLine()) != null) {
                    sb.append(text);
                }
            } catch (IOException e) {
            } finally {
                fis.close();// 关闭输入流
                br.close();
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return sb.toString().trim();
    }

    /**
     * Null or empty content returns false without touching the file. Parent folders are not
     * created. The result is true only after write and flush succeed.
     */
    public static boolean writeTextFile(String content, String pathName, boolean append_if_exists) {
        boolean written = false;
        if (!TextUtils.isEmpty(content)) {
            int maxLen = content.length();
            File file = new File(pathName);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file, append_if_exists);
                byte[] bytes = new byte[maxLen];
                try {
                    // getBytes uses the platform default charset.
                    out.write(content.getBytes());
                    // In append mode each entry is followed by "||", so appending "x" twice gives
                    // "x||x||"; overwrite mode writes no separator.
                    if (append_if_exists) {
                        out.write("||".getBytes());
                    }
                    out.flush();
                    written = true;
                } catch (IOException e) {
                    LogUtils.d("cachePath:" + e.getMessage());
                } finally {
                    out.close();// 关闭写入流
                }
            } catch (Exception e) {
                LogUtils.d("cachePath:" + e.getMessage());
            } catch (OutOfMemoryError error) {
            }
        }
        return written;
    }
}
