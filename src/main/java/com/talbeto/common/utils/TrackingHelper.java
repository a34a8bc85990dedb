package com.talbeto.common.utils;

/**
 * Records the app's events in the log; no analytics service is part of this project.
 */
public class TrackingHelper {

    public static void onChat() {
        Logger.trace("TrackingHelper", "event: chat");
    }
}
