/*
 * Keeps one lazily created iFlytek synthesizer and one recognizer behind static calls.
 * startTextToVoice synthesizes text to a PCM file and hands that file to PcmManager. The playing
 * flag lets stopTextToVoice cut only that playback. The recognizer opens no microphone of its own:
 * after startVoiceRecognize, writeRecognizeData must feed it PCM until stopVoiceRecognize or a
 * silence limit ends it.
 */
package com.talbeto.common.utils;

import android.media.MediaRecorder;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.audio.PcmManager;
import com.talbeto.common.utils.audio.VoiceConfigDto;

import java.io.File;

/**
 * Speech synthesis and recognition through the iFlytek MSC SDK.
 */
public class XunfeiHelper {

    public interface RecognizeListener {
        void onRecognizeResult(boolean end, String err, String speak);
    }

    public interface TtsListener {
        void onEnd(boolean ok, String msg);
    }

    private static SpeechSynthesizer synthesizer;
    private static SpeechRecognizer recognizer;
    // true while PcmManager plays what startTextToVoice synthesized
    private static volatile boolean playing = false;

    /**
     * Both getters are synchronized, so threads that race on first use still create only one
     * instance of each.
     */
    private static synchronized SpeechSynthesizer synthesizer() {
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(AppApplication.getInstance(), null);
        }
        return synthesizer;
    }

    private static synchronized SpeechRecognizer recognizer() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(AppApplication.getInstance(), null);
        }
        return recognizer;
    }

    public static String getDefaultTtsPath() {
        return new File(AppApplication.getInstance().getExternalFilesDir("msc"), "tts.pcm").getAbsolutePath();
    }

    /**
     * Synthesizes text in the voice to path (null: the default file), plays it on the stream
     * type, then calls listener.
     */
    public static void startTextToVoice(VoiceConfigDto voice, String text, String path, int streamType, TtsListener listener) {
        // With no path given, every call writes the same default file, so the next synthesis
        // overwrites it.
        String file = path == null ? getDefaultTtsPath() : path;
        SpeechSynthesizer tts = synthesizer();
        tts.setParameter(SpeechConstant.VOICE_NAME, voice.getN());
        tts.synthesizeToUri(text, file, error -> {
            if (error != null) {
                // After a synthesis error, playback never starts and the listener gets the SDK's
                // description.
                listener.onEnd(false, error.getErrorDescription());
            } else {
                // The flag is set before playback starts, so a stop during playback reaches
                // PcmManager.stopPlay. A stopped playback calls nothing back, so onEnd does not
                // run in that case.
                playing = true;
                PcmManager.startPlay(file, streamType, ok -> {
                    playing = false;
                    listener.onEnd(ok, null);
                });
            }
        });
    }

    /** Stops the synthesis and its playback; other sounds of PcmManager, such as the dial tone, go on. */
    public static void stopTextToVoice() {
        synthesizer().stopSpeaking();
        // Without this check, stopPlay would also end any other sound that PcmManager is playing.
        if (playing) {
            playing = false;
            PcmManager.stopPlay();
        }
    }

    /**
     * Recognizes the audio that writeRecognizeData gives it. vadBos and vadEos are the ms of
     * silence that end it before and after speech.
     */
    public static void startVoiceRecognize(String vadBos, String vadEos, RecognizeListener listener) {
        SpeechRecognizer asr = recognizer();
        // Audio source -1 makes the recognizer take audio only through writeAudio.
        asr.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        asr.setParameter(SpeechConstant.VAD_BOS, vadBos);
        asr.setParameter(SpeechConstant.VAD_EOS, vadEos);
        // The pieces accumulate, so the listener always gets the whole text so far, never only the
        // newest piece.
        StringBuilder text = new StringBuilder();
        asr.startListening(new RecognizerListener() {
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                text.append(result.getResultString());
                listener.onRecognizeResult(isLast, null, text.toString());
            }

            @Override
            public void onError(SpeechError error) {
                // An error ends recognition with end true and the text gathered before it.
                listener.onRecognizeResult(true, error.getErrorDescription(), text.toString());
            }
        });
    }

    public static void writeRecognizeData(byte[] data, int begin, int end) {
        // end is exclusive: begin 0 and end 1280 write 1280 bytes.
        recognizer().writeAudio(data, begin, end - begin);
    }

    public static int getRecognizeAudioSource() {
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public static void stopVoiceRecognize() {
        recognizer().stopListening();
    }
}
