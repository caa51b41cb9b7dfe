/*
 * Stand-in for the phone's sound device (com.nokia.mid.sound.Sound), which no registry serves:
 * it plays nothing, but keeps its state and gain as the device would.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;
    public static final int FORMAT_TONE = 1;

    private int state = SOUND_UNINITIALIZED;
    private int gain = 255;

    public Sound(byte[] data, int type) {
        if (data != null && data.length > 0) {
            state = SOUND_STOPPED;
        }
    }

    public void play(int loop) {
        if (state != SOUND_UNINITIALIZED) {
            state = SOUND_PLAYING;
        }
    }

    public void stop() {
        if (state == SOUND_PLAYING) {
            state = SOUND_STOPPED;
        }
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }
}
