/*
 * Reads and writes the app's private "config" preferences. Strings and booleans are stored as they
 * are. Objects are Java-serialized, Base64-encoded without line breaks and kept as strings, so
 * saveObject and readObject must use the same flags. Every write uses commit, which finishes
 * writing before it returns.
 */
package com.caltalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferencesUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        // Null, not an empty string, when the key was never saved.
        return sp(context).getString(key, null);
    }

    public static void save(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 对象序列化后以Base64字符串保存
     */
    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the object stream into bos before its bytes are taken.
            oos.close();
            save(context, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // On failure nothing is written, so any earlier value under the key is kept.
            e.printStackTrace();
        }
    }

    /**
     * 没有保存或无法反序列化时返回null
     */
    public static Object readObject(Context context, String key) {
        String str = get(context, key);
        if (str == null || str.equals("")) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            return ois.readObject();
        } catch (Exception e) {
            // This also covers stored bytes whose class no longer matches, since deserializing
            // them throws.
            return null;
        }
    }
}
