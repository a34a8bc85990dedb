package com.talbeto.common.utils.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;

import com.talbeto.common.AppApplication;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays 16 kHz 16-bit mono PCM files with AudioTrack, one at a time. A path that begins
 * "resource:" names an asset. A playback that stopPlay ends calls nothing back.
 */
public class PcmManager {

    private static final String TAG = "PcmManager";
    private static final String RESOURCE = "resource:";
    private static final int SAMPLE_RATE = 16000;
    private static final AtomicInteger playing = new AtomicInteger();

    /** Hands on true when the file played to its end, false when it could not be played. */
    public static void startPlay(String path, int streamType, DbHelper.OpComplete<Boolean> opComplete) {
        startPlay(AppApplication.getInstance(), null, path, streamType, played -> opComplete.onComplete(played != null));
    }

    /**
     * Hands on the path when it played to its end, null when it could not be played; on handler,
     * when given, else on the player's thread.
     */
    public static void startPlay(Context context, Handler handler, String path, int streamType, DbHelper.OpComplete<String> opComplete) {
        int id = playing.incrementAndGet();
        new Thread(() -> {
            boolean ok = play(context, path, streamType, id);
            if (playing.get() != id) {
                return;
            }
            Runnable done = () -> opComplete.onComplete(ok ? path : null);
            if (handler != null) {
                handler.post(done);
            } else {
                done.run();
            }
        }, TAG).start();
    }

    public static void stopPlay() {
        playing.incrementAndGet();
    }

    private static boolean play(Context context, String path, int streamType, int id) {
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        Logger.trace(TAG, "play " + path);
        AudioTrack track = null;
        try (InputStream in = path.startsWith(RESOURCE)
                ? context.getAssets().open(path.substring(RESOURCE.length()))
                : new FileInputStream(path)) {
            track = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buffer = new byte[size];
            int read;
            while (playing.get() == id && (read = in.read(buffer)) > 0) {
                track.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "play " + path + " error:" + e.getMessage());
            return false;
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }
}
