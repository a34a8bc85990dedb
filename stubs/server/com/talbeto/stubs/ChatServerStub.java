/*
 * Stand-in of the chat server, which can't be had here: a WebSocket server on loopback speaking
 * the app's protocol (GeeputaoEnumType). It can't think, so a reply restates the user's text.
 */
package com.talbeto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ChatServerStub extends WebSocketListener {

    public static final String CHAT = "CHT:", ACK = "ACK:", TALK_SESSION = "TKS:";
    private static final List<String> DRAW_WORDS = List.of("画", "draw");
    private static final int CHUNK = 4;
    private static final long CHUNK_DELAY = 50;

    private final MockWebServer server = new MockWebServer();
    private final FileServerStub files;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, AtomicBoolean> replies = new ConcurrentHashMap<>();
    private volatile WebSocket socket;
    /** Every frame, in order: "> " and what the app sent, or "< " and what the server sent. */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    /** The pending time that each ack reports. */
    public volatile long pending = 0;
    /** How an image reply is sent: "base64", or "url" on the file server. */
    public volatile String imageSubtype = "base64";

    public ChatServerStub(FileServerStub files) throws IOException {
        this.files = files;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(ChatServerStub.this);
            }
        });
        server.start();
    }

    public String url() {
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/ws";
    }

    /** Sends a frame that the server starts (TokenChange, System, ImageCaptionResult, ...). */
    public void push(String frame) {
        frames.add("< " + frame);
        socket.send(frame);
    }

    /** Drops the connection. */
    public void drop() {
        socket.close(1001, null);
    }

    public void stop() throws IOException {
        if (socket != null) {
            socket.close(1001, null);
        }
        server.shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        frames.add("> " + text);
        JSONObject msg = JSON.parseObject(text.substring(4));
        if (text.startsWith(TALK_SESSION)) {
            push(text);
        } else if (text.startsWith(CHAT)) {
            chat(msg);
        }
    }

    private void chat(JSONObject msg) {
        Long aid = msg.getLong("aid");
        Integer member = msg.getInteger("member");
        JSONObject ack = new JSONObject();
        ack.put("aid", aid);
        ack.put("msgid", msg.getLong("msgid"));
        ack.put("member", member != null ? member : (int) ids.incrementAndGet());
        ack.put("pending", pending);
        push(ACK + ack.toJSONString());

        String key = aid + "." + msg.getString("type");
        AtomicBoolean stopped = replies.remove(key);
        if (stopped != null) {
            stopped.set(true);
        }
        String content = msg.getString("content");
        if ((content == null || content.isEmpty()) && msg.getBooleanValue("finish")) {
            return;
        }
        JSONObject reply = new JSONObject();
        reply.put("aid", aid);
        reply.put("msgid", ids.incrementAndGet());
        reply.put("type", msg.getString("type"));
        reply.put("replyIds", List.of(msg.getLong("msgid")));
        if (content != null && DRAW_WORDS.stream().anyMatch(content::startsWith)) {
            image(reply, content);
            return;
        }
        AtomicBoolean stop = new AtomicBoolean();
        replies.put(key, stop);
        String text = "你说：" + (content == null ? "" : content) + "。";
        new Thread(() -> {
            for (int i = 0; i < text.length() && !stop.get(); i += CHUNK) {
                sleep();
                reply.put("content", text.substring(i, Math.min(text.length(), i + CHUNK)));
                reply.put("tm", System.currentTimeMillis());
                reply.put("finish", i + CHUNK >= text.length());
                if (!stop.get()) {
                    push(CHAT + reply.toJSONString());
                }
            }
        }).start();
    }

    private void image(JSONObject reply, String prompt) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x3366cc);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reply.put("type", "image");
        reply.put("subtype", imageSubtype);
        reply.put("content", "url".equals(imageSubtype)
                ? files.store("image.png", png.toByteArray())
                : Base64.getEncoder().encodeToString(png.toByteArray()));
        reply.put("width", 64);
        reply.put("height", 48);
        reply.put("prompt", prompt);
        reply.put("tm", System.currentTimeMillis());
        reply.put("finish", true);
        push(CHAT + reply.toJSONString());
    }

    private static void sleep() {
        try {
            Thread.sleep(CHUNK_DELAY);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
