/*
 * Atmosphere state is the current type plus its player. playAtmosphere records the type and starts
 * it, stop drops the player, and resume starts the recorded type again when nothing is playing.
 * Effects use fire-and-forget players that release themselves, so only the atmosphere player is
 * held. The atmosphere methods are synchronized on this object, and isEnabled reads the
 * preferences on every call.
 */
package com.dorrefen.bk.ext.sound;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.dorrefen.bk.BkContext;

import java.util.EnumMap;
import java.util.Map;

/**
 * ISoundManager on MediaPlayer: one looping player for the atmosphere, one per sound effect.
 * The on/off switch of each kind is kept in the app preferences. Atmosphere tracks are raw
 * resources named by the caller's map (a type without a track stays silent).
 */
public class MediaSoundManager implements ISoundManager {

    private static final String PREF_PREFIX = "sound_enabled_";

    private final Map<AtmosphereSoundType, Integer> atmosphereTracks;
    private MediaPlayer atmospherePlayer;
    private AtmosphereSoundType currentAtmosphere;

    public MediaSoundManager(Map<AtmosphereSoundType, Integer> atmosphereTracks) {
        this.atmosphereTracks = atmosphereTracks != null ? atmosphereTracks
                : new EnumMap<AtmosphereSoundType, Integer>(AtmosphereSoundType.class);
    }

    private static SharedPreferences prefs(BkContext context) {
        return context.getSharedPreferences("sound", 0);
    }

    @Override
    public boolean isEnabled(BkContext context, SoundManagerType type) {
        SharedPreferences prefs = prefs(context);
        // Missing keys count as on. A kind is enabled only when both its own switch and the ALL
        // switch are on; for example, ALL off with MUSIC on gives false for MUSIC.
        return prefs.getBoolean(PREF_PREFIX + type.name(), true)
                && (type == SoundManagerType.ALL
                        || prefs.getBoolean(PREF_PREFIX + SoundManagerType.ALL.name(), true));
    }

    @Override
    public void setEnabled(BkContext context, SoundManagerType type, boolean enabled) {
        // apply writes to disk later, but the preferences object sees the new value at once, so
        // the isEnabled check inside resume already reads it.
        prefs(context).edit().putBoolean(PREF_PREFIX + type.name(), enabled).apply();
        // Turning a kind off only stops the atmosphere, and only when the kind is ATMOSPHERE or
        // ALL; effects already playing run to their end.
        if (!enabled) {
            stop(type);
        } else if (type == SoundManagerType.ATMOSPHERE || type == SoundManagerType.ALL) {
            resume(context);
        }
    }

    @Override
    public synchronized void playAtmosphere(BkContext context, AtmosphereSoundType type) {
        // Asking for the loop that is already playing leaves it running rather than restarting it.
        if (type == currentAtmosphere && atmospherePlayer != null) {
            return;
        }
        stopAtmosphere();
        currentAtmosphere = type;
        startAtmosphere(context);
    }

    private void startAtmosphere(BkContext context) {
        Integer track = currentAtmosphere == null ? null : atmosphereTracks.get(currentAtmosphere);
        // A type with no track, a track id of 0, or atmosphere switched off leaves it silent. The
        // type stays recorded, so resume can start it later.
        if (track == null || track == 0 || !isEnabled(context, SoundManagerType.ATMOSPHERE)) {
            return;
        }
        // MediaPlayer.create returns null when the resource cannot be opened, hence the check.
        atmospherePlayer = MediaPlayer.create(context, track);
        if (atmospherePlayer != null) {
            atmospherePlayer.setLooping(true);
            atmospherePlayer.start();
        }
    }

    private void stopAtmosphere() {
        if (atmospherePlayer != null) {
            atmospherePlayer.stop();
            atmospherePlayer.release();
            atmospherePlayer = null;
        }
    }

    @Override
    public void play(BkContext context, int soundResId) {
        playSound(context, soundResId);
    }

    @Override
    public void playSound(BkContext context, int soundResId) {
        if (soundResId == 0 || !isEnabled(context, SoundManagerType.SOUND_FX)) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    @Override
    public synchronized void stop(SoundManagerType type) {
        // ATMOSPHERE keeps the current type so that resume can bring it back; ALL forgets it, so
        // nothing resumes until the next playAtmosphere.
        if (type == SoundManagerType.ATMOSPHERE || type == SoundManagerType.ALL) {
            stopAtmosphere();
            if (type == SoundManagerType.ALL) {
                currentAtmosphere = null;
            }
        }
    }

    @Override
    public synchronized void resume(BkContext context) {
        if (atmospherePlayer == null && currentAtmosphere != null) {
            startAtmosphere(context);
        }
    }

    @Override
    public synchronized void release() {
        stopAtmosphere();
        currentAtmosphere = null;
    }
}
