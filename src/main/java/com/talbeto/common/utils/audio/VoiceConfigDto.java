package com.talbeto.common.utils.audio;

/**
 * The voice that a contact speaks with, as its voice JSON names it.
 */
public class VoiceConfigDto {
    private String n;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }
}
