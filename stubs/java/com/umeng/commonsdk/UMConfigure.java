// Stand-in for Umeng's common SDK (com.umeng.commonsdk): remembers the app key given to init.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String appKey;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
    }

    /** Stand-in helper: the key given to init, or null if init was not called. */
    public static String getAppKey() {
        return appKey;
    }
}
