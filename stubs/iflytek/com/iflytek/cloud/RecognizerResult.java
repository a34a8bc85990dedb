/*
 * Stand-in of the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: only the
 * members that XunfeiHelper calls. See SpeechSynthesizer and SpeechRecognizer for what it does.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
