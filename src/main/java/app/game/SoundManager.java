/*
 * Keeps static state for sound effects in one SoundPool and one looping background track in a
 * MediaPlayer. loadSounds must run before playSound, since it creates the pool and the effect IDs,
 * and it sets musicEnabled, which gates both playMusic and playSound. stopMusic stops the track
 * and clears that flag, so effects go silent too, and a later loadSounds does not set it again
 * because initialized is already true.
 */
package app.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pispo.abstracto.R;

public class SoundManager {

    public static int splashSoundId = 0;
    public static int clickSoundId = 0;
    public static int gnawSoundId = 0;
    public static int popSoundId = 0;
    public static int applauseSoundId = 0;
    public static SoundPool soundPool;
    /**
     * Last stream ID from play, -1 before any sound plays; playSound returns it unchanged while
     * sound is off.
     */
    public static int streamId = -1;
    static boolean initialized = false;

    static MediaPlayer music = null;
    static boolean musicEnabled = false;

    public static void playMusic(Context context) {
        if (musicEnabled) {
            // Stops any earlier track first so only one player loops at a time.
            stopPlayer();
            music = MediaPlayer.create(context, R.raw.jbbrand2);
            music.setLooping(true);
            music.setVolume(0.5f, 0.5f);
            music.start();
        }
    }

    public static void stopMusic() {
        stopPlayer();
        musicEnabled = false;
    }

    public static void loadSounds(Context context) {


        if (!initialized) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            splashSoundId = soundPool.load(context, R.raw.splash, 1);
            clickSoundId = soundPool.load(context, R.raw.click, 1);
            gnawSoundId = soundPool.load(context, R.raw.gnaw, 1);
            popSoundId = soundPool.load(context, R.raw.pop, 1);
            applauseSoundId = soundPool.load(context, R.raw.applause, 1);
            streamId = -1;
            initialized = true;
            musicEnabled = true;
        }
    }

    /**
     * Stops the music player and drops the reference to it.
     */
    public static void stopPlayer() {
        if (SoundManager.music != null) {
            SoundManager.music.stop();
            SoundManager.music = null;
        }
    }

    public static int playSound(int soundId) {

        if (musicEnabled)
            streamId = soundPool.play(soundId, 1, 1, 1, 0, 1f);
        return streamId;


    }

}
