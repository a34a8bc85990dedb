/*
 * Stand-in of the file server, which can't be had here: an HTTP server on loopback that keeps
 * each upload, answers its address, and serves what it keeps.
 */
package com.talbeto.stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class FileServerStub extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public FileServerStub() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    public String url() {
        return server.url("/upload").toString();
    }

    /** Keeps the file and returns its address. */
    public String store(String name, byte[] data) {
        String path = "/files/" + ids.incrementAndGet() + "-" + name;
        kept.put(path, data);
        return server.url(path).toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("POST".equals(request.getMethod())) {
            String name = request.getRequestUrl().queryParameter("name");
            return new MockResponse().setBody(store(name == null ? "file" : name, request.getBody().readByteArray()));
        }
        byte[] data = kept.get(request.getRequestUrl().encodedPath());
        return data == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(data));
    }
}
