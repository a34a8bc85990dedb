/*
 * Starts the stand-in servers of stubs/server on loopback and points AppConfig at them.
 */
package com.talbeto.stubs;

import com.talbeto.common.config.AppConfig;

import java.io.IOException;

public class StandIns {

    public final FileServerStub files;
    public final ContentFilterStub filter;
    public final ChatServerStub chat;

    private StandIns() throws IOException {
        files = new FileServerStub();
        filter = new ContentFilterStub();
        chat = new ChatServerStub(files);
    }

    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns();
        AppConfig.setUrl(AppConfig.KEY_SOCKET_URL, standIns.chat.url());
        AppConfig.setUrl(AppConfig.KEY_CONTENT_FILTER_URL, standIns.filter.url());
        AppConfig.setUrl(AppConfig.KEY_FILE_SERVER_URL, standIns.files.url());
        return standIns;
    }

    public void stop() throws IOException {
        chat.stop();
        filter.stop();
        files.stop();
    }
}
