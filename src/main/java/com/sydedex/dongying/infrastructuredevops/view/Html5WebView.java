/*
 * A BridgeWebView configured in its constructor for full web apps: scripts, DOM storage, file
 * access, and a wide viewport fitted to the screen.
 */
package com.sydedex.dongying.infrastructuredevops.view;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 加载网页应用的 BridgeWebView
 */
public class Html5WebView extends BridgeWebView {

    public Html5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http resources also load inside https pages; older versions
            // have no such setting.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
