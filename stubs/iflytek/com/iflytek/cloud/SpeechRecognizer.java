/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: only the
 * members that XunfeiHelper calls. See SpeechSynthesizer and SpeechRecognizer for what it does.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Recognizes the audio written to it by reading its non-silent (non-zero) bytes as UTF-8 text.
 * It ends with that text once VAD_EOS ms of silence follow it, or empty after VAD_BOS ms with none.
 */
public class SpeechRecognizer {

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private ByteArrayOutputStream speech;
    private long startTime;
    private long lastSound;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        speech = new ByteArrayOutputStream();
        startTime = System.currentTimeMillis();
        lastSound = 0;
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        synchronized (this) {
            if (listener == null) {
                return 1;
            }
            long now = System.currentTimeMillis();
            for (int i = offset; i < offset + length; i++) {
                if (data[i] != 0) {
                    speech.write(data[i]);
                    lastSound = now;
                }
            }
            long end = lastSound == 0
                    ? startTime + Long.parseLong(params.get(SpeechConstant.VAD_BOS))
                    : lastSound + Long.parseLong(params.get(SpeechConstant.VAD_EOS));
            if (now < end) {
                return 0;
            }
        }
        stopListening();
        return 0;
    }

    /** Ends the recognition at once with the text heard so far. */
    public void stopListening() {
        RecognizerListener done;
        String text;
        synchronized (this) {
            done = listener;
            listener = null;
            if (done == null) {
                return;
            }
            text = speech.toString(StandardCharsets.UTF_8);
        }
        done.onResult(new RecognizerResult(text), true);
    }
}
