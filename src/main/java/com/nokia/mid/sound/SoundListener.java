package com.nokia.mid.sound;

/**
 * Told of each change of a Sound's state (SOUND_PLAYING, SOUND_STOPPED, SOUND_UNINITIALIZED).
 */
public interface SoundListener {
    /**
     * event is one of the Sound state constants named above.
     */
    public void soundStateChanged(Sound sound, int event);
}
