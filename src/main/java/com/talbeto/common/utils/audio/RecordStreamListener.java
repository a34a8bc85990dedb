package com.talbeto.common.utils.audio;

public interface RecordStreamListener {
    /** data[begin, end) holds the PCM just recorded. */
    void recordOfByte(byte[] data, int begin, int end);
}
