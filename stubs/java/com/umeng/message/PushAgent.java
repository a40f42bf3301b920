// Stand-in for Umeng push (com.umeng.message): no push service; register answers a device token
// made on the device (kept in SharedPreferences "umeng_standin"), aliases are kept in memory;
// the notification settings change nothing here.
// All callbacks are answered synchronously.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Map<String, String> aliases = new HashMap<String, String>();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setNotificationPlaySound(int value) {
    }

    public void setNotificationPlayLights(int value) {
    }

    public void setNotificationPlayVibrate(int value) {
    }

    /**
     * Umeng gets the device token from its servers and answers asynchronously; this stub answers
     * at once with a random 32-hex-digit token, saved on first use and reused after that.
     */
    public void register(IUmengRegisterCallback callback) {
        if (UMConfigure.getAppKey() == null) {
            if (callback != null) {
                callback.onFailure("-1", "UMConfigure.init not called");
            }
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /**
     * Aliases stay only in memory, one per type, and are always reported as a success; Umeng
     * registers them with its server.
     */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        if (callback != null) {
            callback.onMessage(true, "alias set");
        }
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        synchronized (aliases) {
            String current = aliases.get(type);
            if (current != null && current.equals(alias)) {
                aliases.remove(type);
            }
        }
        if (callback != null) {
            callback.onMessage(true, "alias deleted");
        }
    }

    /** Stand-in helper for tests: the alias set for this type, or null. */
    public String getAlias(String type) {
        synchronized (aliases) {
            return aliases.get(type);
        }
    }
}
