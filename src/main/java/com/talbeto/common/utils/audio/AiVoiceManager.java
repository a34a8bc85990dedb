package com.talbeto.common.utils.audio;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * The cache of synthesized speech, a PCM file for each voice and text.
 */
public class AiVoiceManager {

    private static final String TAG = "AiVoiceManager";
    public static final VoiceConfigDto defaultVoice = new VoiceConfigDto();
    private static AiVoiceManager instance;

    static {
        defaultVoice.setN("xiaoyan");
    }

    public static synchronized AiVoiceManager getInstance() {
        if (instance == null) {
            instance = new AiVoiceManager();
        }
        return instance;
    }

    private File cacheFile(String voiceName, String text) {
        File dir = new File(AppApplication.getInstance().getCacheDir(), "voice");
        dir.mkdirs();
        byte[] key = (voiceName + "\n" + text).getBytes(StandardCharsets.UTF_8);
        return new File(dir, UUID.nameUUIDFromBytes(key) + ".pcm");
    }

    /** The cached speech of text in that voice, or null. */
    public String get(String voiceName, String text) {
        File file = cacheFile(voiceName, text);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** Keeps a copy of the file at path, which the next synthesis may overwrite. */
    public void put(String voiceName, String text, String path) {
        try {
            Files.copy(new File(path).toPath(), cacheFile(voiceName, text).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(TAG, "cache voice error:" + e.getMessage());
        }
    }
}
