/*
 * Static wrapper around one cached SharedPreferences file, storing primitives, strings and
 * Base64-encoded serialized objects. Every accessor goes through getPrefs, which opens the file
 * with the first context it sees and reuses it afterwards, so the file name must be set before any
 * read or write. Writes use editor apply, which updates in-memory values at once and persists to
 * disk asynchronously. The overloads without a Context use FobApp.getAppContext().
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 封装 SharedPreferences
 */
public class SharedPrefsUtil {
	
	public static final String DEFAULT_FILE_NAME = "share_data";
	
	public static final String IS_REVIEW_KEY = "is_review";
	
	/**
	 * Read only when getPrefs first opens the file; changing it afterwards does not switch files.
	 */
	private static String shareFileName = DEFAULT_FILE_NAME;
	
	private static SharedPreferences prefs = null;
	
	public static void clear(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.clear();
		EditorCommitter.commit(editor);
	}
	
	public static boolean contains2(Context context, String key) {
		return getPrefs(context).contains(key);
	}

    /**
     * 获取保存的数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Context context, String key, T defaultObj) {
        // A null context is only logged; the lookup still works if prefs was already cached.
        if (context == null) {
            LogUtils.e("context null");
        }

        SharedPreferences sp = getPrefs(context);

        // The default's runtime type picks the getter: getValue(key, 0) reads an int, and a Double
        // or null default returns null without reading. A key stored as another type makes the
        // typed getter throw ClassCastException.
        if (defaultObj instanceof String) {
            return (T) (Object) sp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return (T) (Object) sp.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return (T) (Object) sp.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return (T) (Object) sp.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return (T) (Object) sp.getLong(key, (Long) defaultObj);
        } else {
            return null;
        }
    }

    public static <T> T getValue(String key, T defaultObj) {
        return getValue(FobApp.getAppContext(), key, defaultObj);
    }

    public static Map<String, ?> getAll2(Context context) {
		return getPrefs(context).getAll();
	}

    public static Object getObject(Context context, String key) {
        Object obj = null;
        // An empty or missing entry returns null without decoding.
        String productBase64 = getPrefs(context).getString(key, "");

        // 读取字节
        if (TextUtils.isEmpty(productBase64)) {
            return obj;
        }

        // 封装到字节流
        ByteArrayInputStream bais = null;
        ObjectInputStream bis = null;

        try {
            // Reverses putObject: Base64-decode, then Java deserialization. Any failure, such as a
            // corrupt string or a missing class, is logged and yields null.
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);

            // 再次封装
            bais = new ByteArrayInputStream(base64);
            bis = new ObjectInputStream(bais);

            // 读取对象
            obj = bis.readObject();
        } catch (Exception e) {
            LogUtils.e("DBUtil", e.toString());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                LogUtils.e("FileUtil", e.toString());
            }
        }
        return obj;
    }

    /**
     * 是否是审核状态
     */
    public static boolean isReview(Context context) {
        // Defaults to true, so the flag reads as set until false has been stored.
        return (boolean) SharedPrefsUtil.getValue(context, "is_review", true);
    }

	/**
	 * Caches the instance from the first call, after which the context argument, including null,
	 * is ignored. The first caller must pass a non-null context, or getSharedPreferences throws
	 * NullPointerException.
	 */
	private static SharedPreferences getPrefs(Context context) {

		if (prefs == null) {
			LogUtils.i("shareFileName ===> " + shareFileName);
			prefs = context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
		}

		return prefs;
	}

    /**
     * 保存值
     */
    public static void put(Context context, String key, Object object) {
        if (object == null) {
            // After this the key holds a String, not the type a typed getter may expect.
            object = "";
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Types outside the five supported ones are stored as their toString text and cannot
            // be read back as objects; putObject handles those.
            editor.putString(key, object.toString());
        }
        EditorCommitter.commit(editor);
        LogUtils.d("put key => " + key + " | object => " + object.toString());
    }

    public static void put(String key, Object object) {
        put(FobApp.getAppContext(), key, object);
    }

	public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(key);
        EditorCommitter.commit(editor);
	}

    public static void putObject(Context context, String key, Object object) {
        SharedPreferences sharedPreferences = getPrefs(context);
        if (object != null) { // 判断object是否为空，如果为空代表删除key
            ByteArrayOutputStream baos = null;
            ObjectOutputStream oos = null;
            try {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                // Flag 0 is Base64.DEFAULT, the flag getObject decodes with. A non-serializable
                // object throws NotSerializableException at writeObject; it is logged and nothing
                // is written.
                String objectBase64 = new String(Base64.encode(baos.toByteArray(), 0));

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, objectBase64);
                editor.apply();
            } catch (IOException e) {
                LogUtils.e("DBUtil", e.toString());
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    LogUtils.e("FileUtil", e.toString());
                }
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void setShareFileName(String shareFileName) {
        SharedPrefsUtil.shareFileName = shareFileName;
    }

    /**
     * 是否是平台审核版本
     */
    public static void setReview(Context context, boolean isReview) {
        put(context, "is_review", isReview);
    }

    /**
     * Every write in this class except putObject goes through here. It uses apply so callers never
     * block on disk, and a reader in the same process sees the new value at once.
     */
    private static class EditorCommitter {
		public static void commit(SharedPreferences.Editor edit) {
			edit.apply();
		}
	}
}
