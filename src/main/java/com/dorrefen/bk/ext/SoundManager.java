/*
 * Audio control for atmosphere, music and sounds; RealSoundManager plays them and NoSoundManager
 * ignores them.
 */
package com.dorrefen.bk.ext;

public interface SoundManager {
	void playAtmo(int atmoId);

	void stopAtmo();

	void playMusic();

	void stopMusic();

	void playSound(int soundId);

	void stopSound();

	void pause();

	void resume();
	
	boolean isPlayingSound();
}
