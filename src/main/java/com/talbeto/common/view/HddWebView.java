package com.talbeto.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.utils.Logger;

/**
 * The WebView of the web page. callHandler calls one of the page's JavaScript functions.
 */
public class HddWebView extends WebView {

    private static final String TAG = "HddWebView";
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HddWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Calls the page's function method with args as JSON, on the main thread. */
    public void callHandler(String method, Object[] args) {
        String json = JSON.toJSONString(args);
        String script = method + "(" + json.substring(1, json.length() - 1) + ")";
        handler.post(() -> {
            Logger.trace(TAG, script);
            evaluateJavascript(script, null);
        });
    }
}
