/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: only the
 * members that XunfeiHelper calls. See SpeechSynthesizer and SpeechRecognizer for what it does.
 */
package com.iflytek.cloud;

public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
