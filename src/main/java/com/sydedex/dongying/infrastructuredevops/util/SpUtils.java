/*
 * Saves and reads single values in the private SharedPreferences file share_date. The typed
 * accessor is picked from the runtime class name of the value or of the default. Supported types
 * are String, Integer, Boolean, Float and Long.
 */
package com.sydedex.dongying.infrastructuredevops.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {
    private static final String SHARE_DATE = "share_date";

    /**
     * 存储
     */
    public static void put(Context context, String key, Object object) {

        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The old entry is removed and committed first. A value of another type, such as a Double,
        // therefore leaves the key deleted rather than unchanged. A null object throws at getClass
        // before anything is touched.
        editor.remove(key).commit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    /**
     * 获取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The default's type selects the getter, so it must match what put stored, or
        // SharedPreferences throws ClassCastException. A default of an unsupported type returns
        // null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /**
     * 删除
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

}
