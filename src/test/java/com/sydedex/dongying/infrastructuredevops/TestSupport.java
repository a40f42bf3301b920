/*
 * Shared helpers for the Robolectric tests: a lazily started StandInServer serving
 * stubs/server/data, token fetches from it, a MainActivity launcher, and a way to invoke the page
 * bridge. Tests call pointAtServer or startMain first so the app's saved serverUrl and updateUrl
 * lead to that server. The server field is static, so one server is reused by every test in the
 * JVM.
 */
package com.sydedex.dongying.infrastructuredevops;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.sydedex.dongying.infrastructuredevops.util.CryptoUtils;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in server once, points the app's settings at it, and drives the main looper. */
final class TestSupport {
    private static StandInServer server;

    /**
     * Synchronized so that concurrent first calls start only one server; later calls reuse it.
     */
    static synchronized String serverUrl() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("stubs/server/data"));
        }
        return server.baseUrl();
    }

    static Context pointAtServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpUtils.put(context, "serverUrl", serverUrl());
        SpUtils.put(context, "updateUrl", serverUrl() + "appupdata/mobile/devops.json");
        return context;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The looper is idled before each check, so a callback posted from a network thread can
        // make the condition true on the same pass. After 10 s of wall time the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * Posts the password grant form straight to the token endpoint with OkHttp, using the
     * encrypted password, and returns access_token. That is null if the reply lacks it.
     */
    static String token(String user, String password) throws Exception {
        Request request = new Request.Builder().url(serverUrl() + "example-admin-auth/oauth/token")
                .post(new FormBody.Builder().add("username", user).add("password", CryptoUtils.encrypt(password))
                        .add("grant_type", "password").add("scope", "app").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getString("access_token");
        }
    }

    static ActivityController<MainActivity> startMain(String token) throws Exception {
        pointAtServer();
        // The user JSON and forward URL given here are the values MainActivityTest expects back
        // from the page bridge and the first load.
        Intent intent = MainActivity.newIntent(RuntimeEnvironment.getApplication(), "主页面",
                "{\"userInfo\":{\"username\":\"admin\"}}", token, serverUrl() + "page/index.html");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView webView(MainActivity activity) {
        // The WebView is taken as the second child of the content frame, so this depends on the
        // layout's child order.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.content)).getChildAt(1);
    }

    /** Calls a bridge handler the way the page does, and returns the page's last loaded URL. */
    static String call(MainActivity activity, String handler, String data) throws Exception {
        WebView webView = webView(activity);
        // The handler name is the path, callbackId is fixed at 7, and data is URL-encoded so JSON
        // survives as a query value. The URL is read right away, so an answer posted for later is
        // not in it yet.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jsbridge://call/" + handler
                + "?callbackId=7&data=" + URLEncoder.encode(data, "UTF-8"));
        return shadowOf(webView).getLastLoadedUrl();
    }
}
