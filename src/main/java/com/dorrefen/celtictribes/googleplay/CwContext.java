/*
 * Supplies the Google Play build's pieces to AbstractCwContext: a MediaSoundManager created
 * without tracks, and CwBroadcastReceiver as the receiver class.
 */
package com.dorrefen.celtictribes.googleplay;

import android.content.BroadcastReceiver;

import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.ext.sound.MediaSoundManager;
import com.dorrefen.celtictribes.AbstractCwContext;
import com.dorrefen.celtictribes.googleplay.receiver.CwBroadcastReceiver;

/**
 * The application of the Google Play build.
 */
public class CwContext extends AbstractCwContext {

    @Override
    protected ISoundManager createSoundManager() {
        // the game ships no atmosphere tracks
        return new MediaSoundManager(null);
    }

    /**
     * Returns the class itself, not an instance.
     */
    @Override
    public Class<? extends BroadcastReceiver> receiverClass() {
        return CwBroadcastReceiver.class;
    }
}
