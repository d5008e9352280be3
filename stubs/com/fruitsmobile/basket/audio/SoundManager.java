// Stand-in for the fruitsmobile game engine's sound manager: keeps the switches it is given and
// logs what it is asked to load and play, with no audio output.
package com.fruitsmobile.basket.audio;

import android.content.Context;
import android.util.Log;

public class SoundManager {
    private static final String TAG = "SoundManager";
    private static SoundManager instance;
    private static boolean musicOn = true;
    private static boolean soundOn = true;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static void setBgMusic(Context context, int resId) {
        Log.i(TAG, "background music " + context.getResources().getResourceEntryName(resId));
    }

    public static void setMusicVolume(float volume) {
        Log.i(TAG, "music volume " + volume);
    }

    public static void prepareSound(int id, Context context, int resId) {
        Log.i(TAG, "sound " + id + " " + context.getResources().getResourceEntryName(resId));
    }

    public static void onResume() {
        Log.i(TAG, "resume, music " + (musicOn ? "on" : "off"));
    }

    public static void onPause() {
        Log.i(TAG, "pause");
    }

    public static void dispose() {
        instance = null;
    }

    public static void setMusicOn(boolean on) {
        musicOn = on;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }
}
