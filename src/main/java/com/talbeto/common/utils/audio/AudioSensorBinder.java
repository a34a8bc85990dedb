/*
 * Reads and sets a call's audio route through the system AudioManager, which is fetched anew on
 * each call. Loudspeaker switches are reported to MessageManager.
 */
package com.talbeto.common.utils.audio;

import android.content.Context;
import android.media.AudioManager;

import com.talbeto.common.AppApplication;
import com.talbeto.common.manager.MessageManager;

/**
 * The audio route of a call: headset, earpiece or loudspeaker.
 */
public class AudioSensorBinder {

    private static AudioSensorBinder instance;

    public static synchronized AudioSensorBinder getInstance() {
        if (instance == null) {
            instance = new AudioSensorBinder();
        }
        return instance;
    }

    private AudioManager audioManager() {
        return (AudioManager) AppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isUsingHeadSet() {
        AudioManager audioManager = audioManager();
        // Either a wired headset or Bluetooth A2DP output counts as a headset.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /** Switches the loudspeaker on or off, and tells MessageManager. */
    public void setSpeakerForTalk(boolean enable) {
        // The route changes first; only then is MessageManager told the new state.
        audioManager().setSpeakerphoneOn(enable);
        MessageManager.getInstance().onSwitchSpeaker(enable);
    }
}
