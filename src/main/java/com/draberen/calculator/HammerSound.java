/*
 * Plays the calculator's two key sounds from one SoundPool, which is made once on the first
 * getInstance call; both clips are loaded then, and play picks one by its place in the id array.
 */
package com.draberen.calculator;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Key sounds through one SoundPool: play(0) is the keypad press, play(1) the result of "=".
 */
public class HammerSound {
    private static HammerSound sMe = null;
    private SoundPool mSoundPool;
    private int[] mSoundIds;

    private HammerSound(Context context) {
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        mSoundIds = new int[] {
                mSoundPool.load(context, R.raw.keypad_down, 1),
                mSoundPool.load(context, R.raw.result, 1)
        };
    }

    public static HammerSound getInstance(Context context) {
        // Later calls return the first instance and ignore their context.
        if (sMe != null) {
            return sMe;
        }
        sMe = new HammerSound(context);

        return sMe;
    }

    public void play(int index) {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        mSoundPool.play(mSoundIds[index], 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
