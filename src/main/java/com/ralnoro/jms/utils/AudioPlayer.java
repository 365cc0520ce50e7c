package com.ralnoro.jms.utils;

import android.media.MediaPlayer;

/**
 * The app's one shared audio player; LiveContentFragment stops it when it goes away.
 */
public class AudioPlayer {

    private static AudioPlayer instance;
    private MediaPlayer player;

    /**
     * Created on first call and shared by the whole app.
     */
    public static synchronized AudioPlayer newInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Releases the MediaPlayer; a second call with none does nothing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
