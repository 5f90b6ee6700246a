/*
 * Reads and writes single int, string and boolean values in private SharedPreferences files named
 * by the caller. Each call looks the file up again by name. Reads return the given default when
 * the key is absent.
 */
package app.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences named by file, opened through the context the application keeps.
 */
public class PrefsUtil {
    /**
     * Needs RemoteConfigApp.context, which the application sets in onCreate before it requests the
     * config.
     */
    private static SharedPreferences prefs(String file) {
        return RemoteConfigApp.context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return prefs(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        // apply() changes the in-memory values at once and writes to disk later, so a following
        // get already sees the new value.
        prefs(file).edit().putInt(key, value).apply();
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }
}
