/*
 * Reads and writes single int and boolean values in named private SharedPreferences files; every
 * write is committed before the method returns.
 */
package insect.cockroach.prank.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences tool class
 */
public class SPUtils {

    public static void putInt(Context context, String file_name, String key, int value) {
        // Locks on the key String object, so only callers passing the same instance, such as the
        // shared AppConstant fields, are serialised; equal but distinct strings are not.
        synchronized (key) {// Synchronize SP
            SharedPreferences sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            // commit writes synchronously on the calling thread, and its success result is
            // dropped.
            editor.commit();
        }
    }

    public static void putBoolean(Context context, String file_name, String key, boolean value) {
        synchronized (key) {
            SharedPreferences sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static int getInt(Context context, String file_name, String key, int defaultValue) {
        synchronized (key) {
            SharedPreferences sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
            // Returns defaultValue when the key is absent.
            return sp.getInt(key, defaultValue);
        }
    }

    public static boolean getBoolean(Context context, String file_name, String key, boolean defaultValue) {
        synchronized (key) {
            SharedPreferences sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
            return sp.getBoolean(key, defaultValue);
        }
    }
}
