package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one MIDP Player for the Nokia sound API; state mirrors the player's events and is
 * SOUND_UNINITIALIZED once release() has run.
 */
public class Sound {
    /**
     * Minimal one-track MIDI file with only a tempo event and end of track, played in place of
     * TONE data so a TONE sound still has a working player.
     */
    private static final byte[] EMPTY_MIDI = {
            (byte) 0x4D, (byte) 0x54, (byte) 0x68, (byte) 0x64, //      MThd
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x06, //      length
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x64, //     header
            (byte) 0x4D, (byte) 0x54, (byte) 0x72, (byte) 0x6B, //      MTrk
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0C, //      length
            (byte) 0x00, (byte) 0xFF, (byte) 0x51, (byte) 0x03, //      variable
            (byte) 0x01, (byte) 0x86, (byte) 0xA0, (byte) 0x87, (byte) 0x68,  //    tempo
            (byte) 0xFF, (byte) 0x2F, (byte) 0x00  //      end
    };

    // перечисление возможных значений параметра sound формата для получения количества
    // одновременно воспроизводимых звуков в этом формате
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    //~

    // перечисление возможных значений состояния звука
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;
    //~

    public static int getConcurrentSoundCount(int format) {
        // Both supported formats report the same limit of 255; any other value is rejected rather
        // than answered with zero.
        switch (format) {
            case Sound.FORMAT_TONE:
            case Sound.FORMAT_WAV:
                return 255;

            default:
                throw new IllegalArgumentException("Sound.getConcurrentSoundCount: " +
                        "аргумент format имеет недопустимое значение.");
        }
    }

    public static int[] getSupportedFormats() {
        return new int[] { Sound.FORMAT_TONE, Sound.FORMAT_WAV };
    }

    // эмулятор при использовании данного формата выводит сообщение в консоль,
    // текущий флаг нужен чтобы оно выводилось только 1 раз
    private static boolean formatToneNotImplementedNotified = false;
    //~

    private int state;

    /**
     * Null until a player is created successfully and again after release(); every public
     * operation checks it and does nothing while it is null.
     */
    private Player player;
    private VolumeControl volume;
    private SoundListener listener;

    /**
     * One listener instance is shared by every player this object creates, so events from any of
     * them update this object's state.
     */
    private final PlayerListener playerListener = this.createPlayerListener();

    public Sound(int frequency, long duration) {
        this.recreate(frequency, duration);
    }

    public Sound(byte[] data, int format) {
        this.recreate(data, format);
    }

    public void init(int frequency, long duration) {
        this.recreate(frequency, duration);
    }
    
    public void init(byte[] data, int format) {
        this.recreate(data, format);
    }

    /**
     * The fields are cleared before close() so that a "closed" event raised during close() sees
     * the object already released.
     */
    public void release() {
        Player player;

        if ((player = this.player) != null) {
            this.state = Sound.SOUND_UNINITIALIZED;
            this.player = null;
            this.volume = null;

            player.close();
        }
    }

    public void resume() {
        Player player;

        if ((player = this.player) != null) {
            // State is set before start() so it reads SOUND_PLAYING even when the started event
            // comes later or start() fails.
            this.state = Sound.SOUND_PLAYING;

            try {
                player.start();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void play(int loopCount) {
        if (loopCount < 0) {
            throw new IllegalArgumentException("Sound.play: аргумент loopCount не может быть отрицательным.");
        }
        // A count above 255 is ignored, so nothing plays and the state is unchanged.
        if (loopCount > 255) {
            return;
        }
        if (loopCount == 0) {
            // Player.setLoopCount takes -1 for endless looping and rejects 0.
            loopCount = -1; // loopCount равный 0 означает бесконечное воспроизведение
        }

        Player player;

        if ((player = this.player) != null) {
            this.state = Sound.SOUND_PLAYING;
            try {
                // Stopping first makes a repeated play() restart with the new loop count instead
                // of failing on a running player; the media time goes back to the beginning.
                player.stop(); // перед воспроизведением сначала останавливаем звук (если он действительно проигрывается)
                player.setMediaTime(0L);
                player.setLoopCount(loopCount);
                player.start();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void stop() {
        Player player;

        if ((player = this.player) != null) {
            this.state = Sound.SOUND_STOPPED;
            try {
                player.stop();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void setGain(int volumeLevel) {
        if (volumeLevel < 0) {
            volumeLevel = 0;
        }
        if (volumeLevel > 255) {
            volumeLevel = 255;
        }
        // The mapping keeps the ends in place: 1 -> 1, 128 -> 1 + 127*99/254 = 50, 255 -> 100.
        if (volumeLevel > 0) { // конверсия шкал [0, 255] в [0, 100] сохраняя ноль:
                        // * отнять 1 и округлить результат от 0 до 99
                        // * увеличить результат на 1 (и сохранить в int)
            volumeLevel = 1 + ((volumeLevel - 1) * 99) / 254;
        }

        VolumeControl volume;

        if ((volume = this.volume) != null) {
            try {
                volume.setLevel(volumeLevel);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public int getGain() {
        VolumeControl volume;

        if ((volume = this.volume) == null) {
            // -1 means there is no player or the player gives no VolumeControl.
            return -1;
        }

        int level = volume.getLevel();

        // 0..100 -> 0..255
        if (level > 0) {
            // The inverse of the setGain mapping, though integer division makes it lossy:
            // setGain(128) stores 50 and this returns 1 + 49*254/99 = 126.
            level = 1 + ((level - 1) * 254) / 99;
        }

        return level;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Called from the player listener; state is stored before the listener runs, so getState()
     * inside the callback already returns the new value.
     */
    final void notify(int state) {
        this.state = state;

        SoundListener listener;

        if ((listener = this.listener) != null) {
            listener.soundStateChanged(this, state);
        }
    }

    private strictfp void recreate(int frequency, long duration) {
        if (frequency < 0) {
            throw new IllegalArgumentException("Sound.init: аргумент frequency не может быть отрицательным.");
        }
        if (duration <= 0) {
            throw new IllegalArgumentException("Sound.init: аргумент duration может быть только положительным.");
        }

        // Duration is capped at 10000 ms so that time >> 7 is at most 78 and the two-byte delta
        // time below stays valid.
        int time = (duration > 10000L) ? 10000 : (int) duration;

        // 36.3763... is 12*log2(440) - 69, so 440 Hz gives note 69; a frequency of 0 gives note 0.
        int note = frequency <= 0 ? 0 : (int) Math.round(12.0d * Math.log(frequency) / Math.log(2) - 36.37631656229591d); // вычисление номера ноты midi
        if (note < 0) {
            note = 0;
        } else if (note > 127) {
            note = 127;
        }

        // The ticks per beat value of 0x64 (100) and a tempo of 100000 microseconds per beat make
        // one tick 1 ms, so the note's delta time equals time in milliseconds. The end of track
        // follows the note-off with a zero delta written in two bytes (0x80 0x00), so the track
        // length 0x14 counts the 20 bytes after it.
        byte[] midi = {
                (byte) 0x4D, (byte) 0x54, (byte) 0x68, (byte) 0x64, //      MThd
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x06, //      length
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x64, //     header
                (byte) 0x4D, (byte) 0x54, (byte) 0x72, (byte) 0x6B, //      MTrk
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x14, //      length
                (byte) 0x00, (byte) 0xFF, (byte) 0x51, (byte) 0x03, //      variable
                (byte) 0x01, (byte) 0x86, (byte) 0xA0, //     tempo
                (byte) 0x00, (byte) 0x90,
                (byte) note, (byte) 0x7F, (byte) (0x80 | (time >> 7)), (byte) (time & 0x7F),
                (byte) note, (byte) 0x00, (byte) 0x80, (byte) 0x00,
                (byte) 0xFF, (byte) 0x2F, (byte) 0x00 //       end
        };

        // The old player, if any, is released before the new one is built; if creation fails,
        // the sound stays uninitialized.
        this.release();

        try {
            // Errors here are only printed, unlike the byte[] overload, which turns them into
            // IllegalArgumentException.
            this.init(Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void recreate(byte[] soundData, int format) {
        if (soundData == null) {
            throw new NullPointerException("Sound.init: аргумент data равен нулевой ссылке.");
        }

        switch (format) {
            case Sound.FORMAT_TONE:
                // предупредить, что формат TONE не поддерживается
                if (!Sound.formatToneNotImplementedNotified) {
                    Sound.formatToneNotImplementedNotified = true;
                    System.out.println("/!\\ Sound.init: формат TONE устарел и не поддерживается этой реализацией.");
                }
                //~
                this.release();
                try {
                    this.init(Manager.createPlayer(new ByteArrayInputStream(Sound.EMPTY_MIDI), "audio/midi"));
                } catch (Exception exception) {
                    throw new IllegalArgumentException(exception.getMessage());
                }
                break;

            case Sound.FORMAT_WAV:
                this.release();
                try {
                    this.init(Manager.createPlayer(new ByteArrayInputStream(soundData), "audio/x-wav"));
                } catch (Exception exception) {
                    throw new IllegalArgumentException(exception.getMessage());
                }
                break;

            default:
                throw new IllegalArgumentException("Sound.init: аргумент format имеет недопустимое значение.");
        }
    }

    /**
     * Prefetch runs before the fields are assigned; if it fails, the new player is closed.
     */
    private void init(Player player) throws MediaException {
        player.addPlayerListener(this.playerListener);
        try {
            player.prefetch();
        } catch (MediaException exception) {
            player.close();
            throw exception;
        }

        // This can be null, and then setGain has no effect and getGain returns -1.
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");

        this.state = Sound.SOUND_STOPPED;
        this.player = player;
        this.volume = volume;
    }

    private PlayerListener createPlayerListener() {
        final Sound parent = this;

        return new PlayerListener() {
            @Override
            public void playerUpdate(Player player, String event, Object data) {
                if (PlayerListener.CLOSED.equals(event)) {
                    parent.notify(Sound.SOUND_UNINITIALIZED);
                } else if (PlayerListener.STARTED.equals(event)) {
                    parent.notify(Sound.SOUND_PLAYING);
                } else if (PlayerListener.STOPPED.equals(event) ||
                        PlayerListener.END_OF_MEDIA.equals(event)) {
                    parent.notify(Sound.SOUND_STOPPED);
                }
            }
        };
    }
}
