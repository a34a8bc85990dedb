package com.talbeto.common.utils;

public class StreamPlayer {

    /** The marks after which a streamed reply is cut into sentences to speak. */
    public static final String[] splitter = {"。", "！", "？", "；", ".", "!", "?", ";", "\n"};
}
