/*
 * Stand-in of Baidu's text-censor service, which can't be had here: an HTTP server on loopback
 * that blocks text holding a word of BLOCKED and passes the rest, answering as the service does.
 */
package com.talbeto.stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ContentFilterStub extends Dispatcher {

    public static final List<String> BLOCKED = List.of("赌博", "毒品", "forbidden");
    private final MockWebServer server = new MockWebServer();

    public ContentFilterStub() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    public String url() {
        return server.url("/filter").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String form = request.getBody().readUtf8();
        String text = "";
        for (String field : form.split("&")) {
            if (field.startsWith("text=")) {
                text = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
            }
        }
        if (text.isEmpty()) {
            return new MockResponse().setBody("{\"error_code\":216100,\"error_msg\":\"invalid param\"}");
        }
        boolean blocked = BLOCKED.stream().anyMatch(text::contains);
        return new MockResponse().setBody(blocked
                ? "{\"conclusion\":\"不合规\",\"conclusionType\":2}"
                : "{\"conclusion\":\"合规\",\"conclusionType\":1}");
    }
}
