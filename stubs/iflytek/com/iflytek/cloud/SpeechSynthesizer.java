/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: only the
 * members that XunfeiHelper calls. See SpeechSynthesizer and SpeechRecognizer for what it does.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Synthesizes silence: 16 kHz 16-bit mono PCM, a tenth of a second a character of the text.
 */
public class SpeechSynthesizer {

    private static final int BYTES_PER_CHAR = 3200;
    private final AtomicInteger session = new AtomicInteger();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Writes the speech of text to the file uri on its own thread, then calls listener. */
    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        int id = session.incrementAndGet();
        new Thread(() -> {
            SpeechError error = null;
            try (FileOutputStream out = new FileOutputStream(uri)) {
                out.write(new byte[BYTES_PER_CHAR * text.length()]);
            } catch (IOException e) {
                error = new SpeechError(e.getMessage());
            }
            if (session.get() == id) {
                listener.onCompleted(error);
            }
        }).start();
        return 0;
    }

    /** Drops the synthesis under way: its listener is not called. */
    public void stopSpeaking() {
        session.incrementAndGet();
    }
}
