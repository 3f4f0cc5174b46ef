/*
 * Implements SoundManager with every call doing nothing and isPlayingSound always false, so code
 * using the interface runs without producing audio.
 */
package com.dorrefen.bk.ext;

public class NoSoundManager implements SoundManager {

	@Override
	public void playMusic() {
		
	}

	@Override
	public void stopMusic() {
		
	}

	@Override
	public void playAtmo(final int arrayId) {
		
	}

	@Override
	public void stopAtmo() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void playSound(final int resId) {
		
	}
	
	@Override
	public void stopSound() {
		
	}
	
	@Override
	public boolean isPlayingSound() {
		return false;
	}
}
