package com.dorrefen.bk.model;

import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.dorrefen.bk.ext.SoundManager;

public class HabitatAnimation {
	private final AnimationDrawable drawable;
	public final int x, y, soundId;
	private long duration = 0;

	/**
	 * Shows how far the one-time sound of each animation cycle has progressed.
	 */
	private enum SoundState { WAITING, PLAYING, AFTER_LAST_FRAME };

	/** 
	 * When the state is SoundState.WAITING, the sound is started on the next
	 * play and the state changes to SoundState.PLAYING. Once the animation
	 * is past its first frame the state changes to SoundState.AFTER_LAST_FRAME
	 * and stays like this until we reach the first frame of the next animation
	 * cycle.
	 */
	private SoundState soundState = SoundState.WAITING;

	public HabitatAnimation(final AnimationDrawable d, int x, int y, int soundId) {
		this.drawable = d;
		this.x = x;
		this.y = y;
		this.soundId = soundId;
		// Adds up the frame durations into the cycle length. If the total is zero, the modulo in
		// getFrame throws.
		for (int i=0; i<d.getNumberOfFrames(); ++i) {
			duration += d.getDuration(i);
		}
	}

	private Drawable getFrame(long sysTime) {
		// Reduce to the position inside the cycle, e.g. frames of 100 and 200 ms make a 300 ms
		// cycle, and time 450 maps to 150, which is frame 1.
		sysTime = sysTime % duration;
		for (int i=0; i<drawable.getNumberOfFrames(); ++i) {
			sysTime -= drawable.getDuration(i);
			// A time of exactly 0 maps to frame 0, and a time that lands on a frame boundary still
			// belongs to the earlier frame.
			if (sysTime <= 0) {
				if (soundState == SoundState.PLAYING && i > 0) {
					soundState = SoundState.AFTER_LAST_FRAME;
				}
				// The state goes back to WAITING only once the cycle wraps to frame 0, so the
				// sound plays at most once per cycle.
				if (soundState == SoundState.AFTER_LAST_FRAME && i == 0) {
					soundState = SoundState.WAITING;
				}
				return drawable.getFrame(i);
			}
		}
		throw new IllegalStateException("time to frame mapping did not work.");
	}

	public void play(Canvas canvas, SoundManager sound, float drawingFactor) {
		// Any other sound is stopped first, so only one habitat sound plays at a time. A soundId
		// of 0 means the animation has no sound.
		if (soundId != 0 && soundState == SoundState.WAITING) {
			sound.stopSound();
			sound.playSound(soundId);
			soundState = SoundState.PLAYING;
		}
		final Drawable frame = getFrame(System.currentTimeMillis());
		// Position is in half units and is doubled, then everything is scaled by drawingFactor,
		// e.g. x 10 at factor 1.5 gives a left edge of 30.
		frame.setBounds((int)(x*2*drawingFactor),(int)(y*2*drawingFactor), (int)((x*2+frame.getIntrinsicWidth())*drawingFactor), (int)((y*2+frame.getIntrinsicHeight())*drawingFactor));
		frame.draw(canvas);
	}

	public void stop(SoundManager sound) {
		sound.stopSound();		
	}
}
