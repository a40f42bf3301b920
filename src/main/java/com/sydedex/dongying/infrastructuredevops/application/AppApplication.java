/*
 * Sets up process-wide services when the app starts. Multidex is installed first. onCreate then
 * starts Umeng analytics and push, plus the Xiaomi and Huawei push channels, and creates the
 * repository. Next it builds an OkHttpClient with TLS settings from SslConfigs and hands it to
 * ApiFactory. Last, it starts XUpdate version checks, which send requests through
 * XUpdateHttpClient. The running instance is kept in a static field so code without a Context can
 * reach it.
 */
package com.sydedex.dongying.infrastructuredevops.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.sydedex.dongying.infrastructuredevops.data.repository.source.ContextHolder;
import com.sydedex.dongying.infrastructuredevops.data.repository.AppRepository;
import com.sydedex.dongying.infrastructuredevops.data.ssl.SslConfigs;
import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.update.http.XUpdateHttpClient;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class AppApplication extends Application {
    private static AppApplication instance;

    /**
     * Returns null until onCreate has run and stored the instance.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install can read the APK, so the super
        // call comes first.
        super.attachBaseContext(base);
        // 支持 Multidex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Umeng must be configured here, before PushAgent is obtained and register is called
        // below.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_PUSH_SECRET");
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationPlayLights(1);
        mPushAgent.setNotificationPlayVibrate(1);

        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);

        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });

        //小米通道注册 appId + appKey
        MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        //华为通道注册
        HuaWeiRegister.register(this);

        new AppRepository(new ContextHolder(getApplicationContext()));

        // 配置网络请求客户端
        SslConfigs.SSLSettings sslSettings = SslConfigs.getSslSettings();
        // Connect and read timeouts are both 10000 ms, so a request can wait about 10 seconds on
        // each.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS);
        // Host names are checked with the platform's default HttpsURLConnection verifier.
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        SSLSocketFactory sslSocketFactory = sslSettings.sslSocketFactory;
        X509TrustManager trustManager = sslSettings.trustManager;
        // Startup fails with an explicit NullPointerException if SslConfigs supplies no socket
        // factory or trust manager, before the client is built.
        if (sslSocketFactory == null) {
            throw new NullPointerException("sslSocketFactory == null");
        }
        if (trustManager == null) {
            throw new NullPointerException("trustManager == null");
        }
        builder.sslSocketFactory(sslSocketFactory, trustManager);
        // The client is built and passed to ApiFactory here, so builder changes made after this
        // line would not reach it.
        ApiFactory.setClient(builder.build());

        //版本升级检查
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false) //设置全局是否只在wifi下进行版本更新检查
                .isGet(true) //设置全局是否使用的是Get请求
                .isAutoMode(false) //设置全局是否是自动版本更新模式
                .param("versionCode", UpdateUtils.getVersionCode(this))
                .param("appKey", getPackageName())
                //设置版本更新出错的监听
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {
                    @Override
                    public void onFailure(UpdateError error) {
                    }
                })
                .supportSilentInstall(true)
                .setIUpdateHttpService(new XUpdateHttpClient()) // 实现网络请求功能
                .init(this);
    }
}
