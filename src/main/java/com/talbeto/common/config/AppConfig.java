package com.talbeto.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbeto.common.AppApplication;

import java.util.Map;

/**
 * The app's settings, kept in SharedPreferences: the signed-in member, the assistants' reply
 * queues, and the addresses of the servers (setUrl points a run at other ones).
 */
public class AppConfig {

    public static final String KEY_SOCKET_URL = "socketUrl";
    public static final String KEY_WEB_URL = "webUrl";
    public static final String KEY_CONTENT_FILTER_URL = "contentFilterUrl";
    public static final String KEY_FILE_SERVER_URL = "fileServerUrl";
    private static final Map<String, String> DEFAULT_URLS = Map.of(
            KEY_SOCKET_URL, "ws://localhost:8090/ws",
            KEY_WEB_URL, "http://localhost:8090/",
            KEY_CONTENT_FILTER_URL, "http://localhost:8091/filter",
            KEY_FILE_SERVER_URL, "http://localhost:8092/upload");
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_PENDING_TIME = "pendingTime.";

    private static SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static String getUrl(String key) {
        return prefs().getString(key, DEFAULT_URLS.get(key));
    }

    public static void setUrl(String key, String url) {
        prefs().edit().putString(key, url).apply();
    }

    public static Integer getMemberId() {
        SharedPreferences prefs = prefs();
        return prefs.contains(KEY_MEMBER_ID) ? prefs.getInt(KEY_MEMBER_ID, 0) : null;
    }

    public static void setMemberId(Integer memberId) {
        if (memberId == null) {
            prefs().edit().remove(KEY_MEMBER_ID).apply();
        } else {
            prefs().edit().putInt(KEY_MEMBER_ID, memberId).apply();
        }
    }

    /** How long the assistant's queue makes a reply wait, as its last ack said; 0 when none. */
    public static long getPendingTime(Long aid) {
        return prefs().getLong(KEY_PENDING_TIME + aid, 0);
    }

    public static void setPendingTime(Long aid, Long pending) {
        prefs().edit().putLong(KEY_PENDING_TIME + aid, pending == null ? 0 : pending).apply();
    }
}
