package com.sydedex.dongying.infrastructuredevops.application;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.sydedex.dongying.infrastructuredevops.data.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.data.repository.source.ContextHolder;
import com.sydedex.dongying.infrastructuredevops.data.repository.AppRepository;
import com.sydedex.dongying.infrastructuredevops.data.ssl.SslConfigs;
import com.sydedex.dongying.infrastructuredevops.update.http.XUpdateHttpClient;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xuexiang.xupdate.a.b_2;
import com.xuexiang.xupdate.b.c_2;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.utils.f;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.y;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class AppApplication extends Application {
    private static AppApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance() is non-null for everything started later in this
        // method.
        instance = this;

        // 支持 Multidex
        MultiDex.install(this);


        // Runs once per process start, so push registration repeats on every launch.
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
                new StringBuilder("注册失败：-------->  s:").append(s).append(",s1:").append(s1);
            }
        });

        //小米通道注册 appId + appKey
        MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        //华为通道注册
        HuaWeiRegister.register(this);

        new AppRepository(new ContextHolder(getApplicationContext()));

        // 配置网络请求客户端
        SslConfigs.SSLSettings sslSettings = SslConfigs.getSslSettings();
        y.a_2 builder = new y.a_2()
                .a(10000L, TimeUnit.MILLISECONDS)
                .b(10000L, TimeUnit.MILLISECONDS);
        builder.o = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory sslSocketFactory = sslSettings.sslSocketFactory;
        X509TrustManager trustManager = sslSettings.trustManager;
        // Both SSL settings must be present; a missing one stops application startup with
        // NullPointerException before any client reaches ApiFactory.
        if (sslSocketFactory == null) {
            throw new NullPointerException("sslSocketFactory == null");
        }
        if (trustManager == null) {
            throw new NullPointerException("trustManager == null");
        }
        builder.m = sslSocketFactory;
        // The chain cleaner comes from the same trust manager as the socket factory, so
        // certificate chains are checked against the same roots.
        builder.n_2 = CertificateChainCleaner.get(trustManager);
        // ApiFactory receives this only after the timeouts, hostname verifier, socket factory and
        // chain cleaner have been assigned.
        ApiFactory.setClient(builder.a());

        //版本升级检查
        com.xuexiang.xupdate.b_2 xUpdate = com.xuexiang.xupdate.b_2.a();
        c_2.a();
        c_2.a("设置全局是否只在wifi下进行版本更新检查:false");
        xUpdate.d = false;
        c_2.a("设置全局是否使用的是Get请求:true");
        xUpdate.c = true;
        c_2.a("设置全局是否是自动版本更新模式:false");
        xUpdate.e = false;
        com.xuexiang.xupdate.b_2 updateConfig = xUpdate
                .a("versionCode", Integer.valueOf(f.c(this)))
                .a("appKey", getPackageName());
        //设置版本更新出错的监听
        updateConfig.l = new b_2() {
            @Override
            public void a(UpdateError error) {
                error.getCode();
            }
        };
        com.xuexiang.xupdate.utils.a_2.a();
        XUpdateHttpClient xUpdateHttpClient = new XUpdateHttpClient();
        c_2.a("设置全局更新网络请求服务:" + xUpdateHttpClient.getClass().getCanonicalName());
        updateConfig.g = xUpdateHttpClient; // 实现网络请求功能
        // Assigned before the next line, which passes this same field to UpdateError.init.
        updateConfig.a = this;
        UpdateError.init(updateConfig.a);
    }
}
