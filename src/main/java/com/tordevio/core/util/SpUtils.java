package com.tordevio.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.tordevio.core.FobApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * desc   : Sp sharePreference
 */
@SuppressLint("ApplySharedPref")
public final class SpUtils {
    private SharedPreferences prefs;
    /**
     * Holds one cached instance per preference file name for the life of the process.
     */
    private static final Map<String, SpUtils> instances = new HashMap<>();

    /**
     * Null or all-whitespace names count as blank.
     */
    private static boolean isBlankName(String name) {
        if (name == null) return true;
        int length = name.length();
        for (int i = 0; i < length; ++i) {
            if (!Character.isWhitespace(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static SpUtils getDefault() {
        return get("", Context.MODE_PRIVATE);
    }

    public static SpUtils getDefaultWithMode(int mode) {
        return get("", mode);
    }

    public static SpUtils get(String name) {
        return get(name, Context.MODE_PRIVATE);
    }

    public static SpUtils get(String spName, int mode) {
        if (isBlankName(spName)) {
            // Blank names, including the "" used by getDefault, all map to the file "spUtils".
            spName = "spUtils";
        }
        SpUtils spUtils = instances.get(spName);
        if (spUtils == null) {
            synchronized (SpUtils.class) {
                // The lookup is repeated under the lock so that only one instance is created per
                // name. The mode is applied only when the instance is first created; later calls
                // with another mode get the cached one.
                spUtils = instances.get(spName);
                if (spUtils == null) {
                    spUtils = new SpUtils(spName, mode);
                    instances.put(spName, spUtils);
                }
            }
        }
        return spUtils;
    }

    private SpUtils(String spName) {
        prefs = FobApp.getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private SpUtils(String spName, int mode) {
        prefs = FobApp.getAppContext().getSharedPreferences(spName, mode);
    }

    /**
     * Put the long in sp when value will be saved successful or failure
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putLong(@NonNull final String key, final long value) {
        putLong(key, value, false);
    }

    /**
     * Put the long in sp when value will be saved successful or failure
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to commit, false to apply
     */
    public void putLong(@NonNull final String key, final long value, final boolean commit) {
        // commit writes synchronously and returns a result, which is ignored here; apply writes
        // asynchronously.
        if (commit) {
            prefs.edit().putLong(key, value).commit();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    /**
     * Put the String in sp when value will be saved successful or failure
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putString(@NonNull final String key, final String value) {
        putString(key, value, false);
    }

    /**
     * Put the String in sp when value will be saved successful or failure
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to commit, false to apply
     */
    public void putString(@NonNull final String key,
                          final String value,
                          final boolean commit) {
        if (commit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Put the Set in sp when value will be saved successful or failure
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putStringSet(@NonNull final String key, final Set<String> value) {
        putStringSet(key, value, false);
    }

    /**
     * Put the Set in sp when value will be saved successful or failure
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to commit, false to apply
     */
    public void putStringSet(@NonNull final String key,
                             final Set<String> value,
                             final boolean commit) {
        if (commit) {
            prefs.edit().putStringSet(key, value).commit();
        } else {
            prefs.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * Put the boolean in sp when value will be saved successful or failure
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void putBoolean(@NonNull final String key, final boolean value) {
        putBoolean(key, value, false);
    }

    /**
     * Put the boolean in sp when value will be saved successful or failure
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to commit, false to apply
     */
    public void putBoolean(@NonNull final String key,
                           final boolean value,
                           final boolean commit) {
        if (commit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Remove the key in sp when value will be saved successful or failure
     *
     * @param key The key of sp.
     */
    public void remove(@NonNull final String key) {
        remove(key, false);
    }

    /**
     * Remove the key in sp when value will be saved successful or failure
     *
     * @param key    The key of sp.
     * @param commit True to commit, false to apply
     */
    public void remove(@NonNull final String key, final boolean commit) {
        if (commit) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Remove all keys in sp when value will be saved successful or failure
     */
    public void clear() {
        clear(false);
    }

    /**
     * Remove all keys in sp when value will be saved successful or failure
     *
     * @param commit True to commit, false to apply
     */
    public void clear(final boolean commit) {
        if (commit) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Return whether the {@code sp} contains preferences keys.
     *
     * @param key The key of sp.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public boolean contains(@NonNull final String key) {
        return prefs.contains(key);
    }

    /**
     * Return all values in sp.
     *
     * @return all values in sp
     */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key The key of sp.
     * @return the boolean value if sp exists or {@code false} otherwise
     */
    public boolean getBoolean(@NonNull final String key) {
        return getBoolean(key, false);
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the boolean value if sp exists or {@code defaultValue} otherwise
     */
    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Return the float value in sp.
     *
     * @param key The key of sp.
     * @return the float value if sp exists or {@code -1} otherwise
     */
    public float getFloat(@NonNull final String key) {
        // The -1 default cannot be told apart from a stored -1. Use contains() when that matters.
        return getFloat(key, -1f);
    }

    /**
     * Return the float value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the float value if sp exists or {@code defaultValue} otherwise
     */
    public float getFloat(@NonNull final String key, final float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * Return the int value in sp.
     *
     * @param key The key of sp.
     * @return the int value if sp exists or {@code -1} otherwise
     */
    public int getInt(@NonNull final String key) {
        return getInt(key, -1);
    }

    /**
     * Return the int value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the int value if sp exists or {@code defaultValue} otherwise
     */
    public int getInt(@NonNull final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Return the long value in sp.
     *
     * @param key The key of sp.
     * @return the long value if sp exists or {@code -1} otherwise
     */
    public long getLong(@NonNull final String key) {
        return getLong(key, -1L);
    }

    /**
     * Return the long value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the long value if sp exists or {@code defaultValue} otherwise
     */
    public long getLong(@NonNull final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Return the String value in sp.
     *
     * @param key The key of sp.
     * @return the String value if sp exists or {@code ""} otherwise
     */
    public String getString(@NonNull final String key) {
        return getString(key, "");
    }

    /**
     * Return the String value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the String value if sp exists or {@code defaultValue} otherwise
     */
    public String getString(@NonNull final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Return the set of String value in sp.
     *
     * @param key The key of sp.
     * @return the set of String value if sp exists or
     * {@code Collections.<String>emptySet()} otherwise
     */
    public Set<String> getStringSet(@NonNull final String key) {
        // The default set is immutable.
        return getStringSet(key, Collections.<String>emptySet());
    }

    /**
     * Return the set of String value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the set of String value if sp exists or {@code defaultValue} otherwise
     */
    public Set<String> getStringSet(@NonNull final String key, final Set<String> defaultValue) {
        // Callers should not modify the returned set, since SharedPreferences may return its
        // internal instance.
        return prefs.getStringSet(key, defaultValue);
    }

    public void putFloat(@NonNull final String key, final float value) {
        putFloat(key, value, false);
    }

    public void putFloat(@NonNull final String key,
                         final float value,
                         final boolean commit) {
        if (commit) {
            prefs.edit().putFloat(key, value).commit();
        } else {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public void putInt(@NonNull final String key, final int value) {
        putInt(key, value, false);
    }

    public void putInt(@NonNull final String key,
                       final int value,
                       final boolean commit) {
        if (commit) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
