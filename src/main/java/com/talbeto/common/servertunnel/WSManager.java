/*
 * Keeps one OkHttp WebSocket to the address in AppConfig, with status moving from closed through
 * connecting to open. The callbacks ignore any socket but the current one, so a stale socket's
 * late events cannot change state. lost() resets the status to closed and, unless close() was
 * called, posts connect() to the main thread after a delay. send() writes only while the socket is
 * open.
 */
package com.talbeto.common.servertunnel;

import android.os.Handler;
import android.os.Looper;

import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket to the chat server. Frames and status changes go to the one listener, on the
 * socket's thread; a lost socket connects again after RECONNECT_DELAY until close().
 */
public class WSManager extends WebSocketListener {

    private static final String TAG = "WSManager";

    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_OPEN = 9;
    private static final long RECONNECT_DELAY = 3000;

    public interface WebSocketDataListener {
        void onStatusChange(boolean connect);

        void onWebSocketData(String obj);
    }

    private static WSManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so close() can remove a pending reconnect by identity.
     */
    private final Runnable reconnect = this::connect;
    private volatile WebSocketDataListener listener;
    private volatile WebSocket webSocket;
    private volatile int status = STATUS_CLOSED;
    private volatile boolean closed = false;

    public static synchronized WSManager getInstance() {
        if (instance == null) {
            instance = new WSManager();
        }
        return instance;
    }

    public void setListener(WebSocketDataListener listener) {
        this.listener = listener;
    }

    public synchronized void connect() {
        // Any connect(), including a posted reconnect, clears the closed flag, so calling it after
        // close() resumes reconnecting.
        closed = false;
        // While connecting or open there is nothing to do, so repeated calls never open a second
        // socket.
        if (status != STATUS_CLOSED) {
            return;
        }
        status = STATUS_CONNECTING;
        String url = AppConfig.getUrl(AppConfig.KEY_SOCKET_URL);
        Logger.trace(TAG, "connect " + url);
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    public int getStatus() {
        return status;
    }

    public boolean send(String text) {
        WebSocket ws = webSocket;
        // False when the socket is not open or when OkHttp refuses the text, for example because
        // it is closing; the text is then dropped.
        return status == STATUS_OPEN && ws != null && ws.send(text);
    }

    public synchronized void close() {
        closed = true;
        // status is left as it is here; the onClosed or onFailure that follows calls lost(), which
        // resets it and, with closed set, schedules no reconnect.
        handler.removeCallbacks(reconnect);
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    @Override
    public void onOpen(WebSocket ws, Response response) {
        if (ws != webSocket) {
            return;
        }
        status = STATUS_OPEN;
        if (listener != null) {
            listener.onStatusChange(true);
        }
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        if (ws == webSocket && listener != null) {
            listener.onWebSocketData(text);
        }
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        // Answering the peer's close completes the handshake, so OkHttp goes on to onClosed.
        ws.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) {
        lost(ws);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        Logger.error(TAG, "socket failure: " + t);
        lost(ws);
    }

    private synchronized void lost(WebSocket ws) {
        if (ws != webSocket) {
            return;
        }
        // Listeners hear of a disconnect only if onOpen had reported the connection; a failed
        // attempt just retries.
        boolean wasOpen = status == STATUS_OPEN;
        status = STATUS_CLOSED;
        webSocket = null;
        if (wasOpen && listener != null) {
            listener.onStatusChange(false);
        }
        if (!closed) {
            handler.postDelayed(reconnect, RECONNECT_DELAY);
        }
    }
}
