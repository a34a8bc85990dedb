/*
 * Hosts an HddWebView that shows the configured web address, makes MessageManager the WebSocket
 * listener and opens the socket for as long as the activity lives. A static reference to the
 * latest instance lets logout() reload its page from anywhere.
 */
package com.talbeto.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.MessageManager;
import com.talbeto.common.servertunnel.WSManager;
import com.talbeto.common.view.HddWebView;

/**
 * The start: the web page in an HddWebView, joined to the chat server through MessageManager.
 */
public class WebViewActivity extends Activity {

    private static WebViewActivity current;
    private HddWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new HddWebView(this);
        setContentView(webView);
        current = this;
        MessageManager.getInstance().init(this, webView, this);
        // The listener is set before connect() because WSManager drops open and message events
        // while it has none.
        WSManager.getInstance().setListener(MessageManager.getInstance());
        WSManager.getInstance().connect();
        webView.loadUrl(AppConfig.getUrl(AppConfig.KEY_WEB_URL));
    }

    @Override
    protected void onDestroy() {
        WSManager.getInstance().close();
        // Cleared only while it still points here, so a newer instance keeps its reference.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** Signs the member out and loads the web page again. */
    public static void logout() {
        AppConfig.setMemberId(null);
        MessageManager.getInstance().setMemberId(null);
        if (current != null) {
            current.webView.reload();
        }
    }
}
