/*
 * Starts a fresh thread on each startRecord. The volatile thread field is both the handle and the
 * stop signal, because the read loop runs only while the field names the current thread.
 */
package com.talbeto.common.utils.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.talbeto.common.utils.Logger;

/**
 * Records 16 kHz 16-bit mono PCM on its own thread and hands each read on.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static AudioRecorder instance;
    private volatile Thread thread;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public synchronized void startRecord(int audioSource, RecordStreamListener listener) {
        // A new start replaces the field, so any older recording thread ends after its current
        // read.
        thread = new Thread(() -> record(audioSource, listener), TAG);
        thread.start();
    }

    public synchronized void stopRecord() {
        // Clearing the field ends the loop after the read in progress, and finally releases the
        // AudioRecord.
        thread = null;
    }

    private void record(int audioSource, RecordStreamListener listener) {
        // The buffer is at least 1280 bytes, which is 40 ms of 16 kHz 16-bit mono (32000 bytes a
        // second).
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        AudioRecord record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        try {
            record.startRecording();
            while (thread == Thread.currentThread()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    Logger.error(TAG, "record error:" + read);
                    break;
                }
                // The same buffer is reused, so a listener must consume data[0, read) before it
                // returns.
                listener.recordOfByte(buffer, 0, read);
            }
        } finally {
            record.release();
        }
    }
}
