/*
 * The play, resume and on/off calls take a BkContext, while stop and release do not.
 * SoundManagerType chooses the kind for stop and for the switches; AtmosphereSoundType chooses the
 * loop to play.
 */
package com.dorrefen.bk.ext.sound;

import com.dorrefen.bk.BkContext;

/**
 * Plays the game's music, atmosphere loops and sound effects; each kind can be switched off.
 */
public interface ISoundManager {

    enum SoundManagerType {
        MUSIC, ATMOSPHERE, SOUND_FX, ALL
    }

    enum AtmosphereSoundType {
        HABITAT, MAP
    }

    void playAtmosphere(BkContext context, AtmosphereSoundType type);

    /** Plays a sound effect given by its raw resource id. */
    void play(BkContext context, int soundResId);

    void playSound(BkContext context, int soundResId);

    void stop(SoundManagerType type);

    void resume(BkContext context);

    void setEnabled(BkContext context, SoundManagerType type, boolean enabled);

    boolean isEnabled(BkContext context, SoundManagerType type);

    void release();
}
