/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: only the
 * members that XunfeiHelper calls. See SpeechSynthesizer and SpeechRecognizer for what it does.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String VOICE_NAME = "voice_name";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
}
