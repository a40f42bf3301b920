// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge). Plain, with no message queue: the page
// calls a handler by loading jsbridge://call/<handler name>?callbackId=<id>&data=<URL-encoded data>, and
// the answer comes back through loadUrl("javascript:WebViewJavascriptBridge.onNativeCallback(<id>, <data>)").
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "jsbridge";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Runs the handler a bridge URL names; false for any other URL.
     */
    boolean handleBridgeUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        BridgeHandler handler = handlers.get(uri.getLastPathSegment());
        final String callbackId = uri.getQueryParameter("callbackId");
        (handler != null ? handler : defaultHandler).handler(uri.getQueryParameter("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                loadUrl("javascript:WebViewJavascriptBridge.onNativeCallback("
                        + JSON.toJSONString(callbackId) + ", " + JSON.toJSONString(data) + ")");
            }
        });
        return true;
    }
}
