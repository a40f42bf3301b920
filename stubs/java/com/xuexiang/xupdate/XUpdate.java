// Stand-in for the XUpdate library (com.xuexiang.xupdate): global update settings and the entry point for checks.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.LinkedHashMap;
import java.util.Map;

public final class XUpdate {
    private static final String TAG = "XUpdate";
    private static final XUpdate INSTANCE = new XUpdate();

    private boolean debug;
    Context context;
    boolean isGet;
    final Map<String, Object> params = new LinkedHashMap<>();
    IUpdateHttpService httpService;
    OnUpdateFailureListener failureListener;

    private XUpdate() {
    }

    public static XUpdate get() {
        return INSTANCE;
    }

    /** Starts building a check; the settings above apply to it. */
    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    /** Turns this stand-in's Log.d output on or off. */
    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Logged only: this stand-in does not check the network type. */
    public XUpdate isWifiOnly(boolean isWifiOnly) {
        log("设置全局是否只在wifi下进行版本更新检查:" + isWifiOnly);
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        log("设置全局是否使用的是Get请求:" + isGet);
        this.isGet = isGet;
        return this;
    }

    /** Logged only: this stand-in shows no prompt dialog, it always downloads and installs. */
    public XUpdate isAutoMode(boolean isAutoMode) {
        log("设置全局是否是自动版本更新模式:" + isAutoMode);
        return this;
    }

    /** Adds a parameter sent with every check. */
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    /** Changes nothing: this stand-in always installs through the system installer. */
    public XUpdate supportSilentInstall(boolean supportSilentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        log("设置全局更新网络请求服务:" + service.getClass().getCanonicalName());
        this.httpService = service;
        return this;
    }

    /** Keeps the application context and prepares UpdateError. */
    public void init(Application application) {
        context = application.getApplicationContext();
        UpdateError.init(context);
    }

    void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    void fail(int code, String detail) {
        UpdateError error = new UpdateError(code, detail);
        log("更新失败: " + error);
        if (failureListener != null) {
            failureListener.onFailure(error);
        }
    }
}
