/*
 * Plays audio through three MediaPlayers, one each for music, atmosphere and single sounds, all
 * reporting prepare and completion events to this object. Music and atmosphere tracks come from
 * typed-array resources wrapped in Playlists that loop. Each completion therefore prepares the
 * next track and playback cycles on, while a finished sound player is only reset. start is called
 * only in onPrepared and resume, and volumes follow the musicOn and soundOn preferences, which are
 * re-read on every preference change.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         This class is used to prepare and manage the music playing-systems
 * 
 */
public class RealSoundManager implements SoundManager, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private final MediaPlayer musicPlayer = new MediaPlayer();
	/**
	 * Built on the first playMusic call and kept, so later calls continue from the next track
	 * rather than the first.
	 */
	private Playlist musics = null;
	/**
	 * Array resource id of the atmosphere playlist that onCompletion continues; each playAtmo call
	 * sets it.
	 */
	private int currentAtmoId = 0;
	private final MediaPlayer atmoPlayer = new MediaPlayer();
	/**
	 * Playlists cached per array resource id, so returning to an earlier atmosphere resumes its
	 * cycle where it stopped.
	 */
	private final SparseArray<Playlist> atmos = new SparseArray<Playlist>();
	private final MediaPlayer sfxPlayer = new MediaPlayer();
	/**
	 * Players that pause() stopped; the stop methods and prepare remove their player so that
	 * resume() does not restart it.
	 */
	private final List<MediaPlayer> pausedPlayers = new ArrayList<MediaPlayer>();
	private final Context context;

	public RealSoundManager(final Context context) {
		this.context = context;

		PreferenceManager.getDefaultSharedPreferences(context)
				.registerOnSharedPreferenceChangeListener(this);
		this.musicPlayer.setOnCompletionListener(this);
		this.musicPlayer.setOnPreparedListener(this);
		this.atmoPlayer.setOnPreparedListener(this);
		this.atmoPlayer.setOnCompletionListener(this);
		this.sfxPlayer.setOnPreparedListener(this);
		this.sfxPlayer.setOnCompletionListener(this);

		this.setVolumes(PreferenceManager.getDefaultSharedPreferences(context));
	}

	@Override
	public void playMusic() {
		if (this.musics == null) {
			final TypedArray trackIds = this.context.getResources()
					.obtainTypedArray(R.array.music);
			this.musics = new Playlist(trackIds);
		}

		this.prepare(this.musics.next(), this.musicPlayer);
	}

	@Override
	public void stopMusic() {
		this.pausedPlayers.remove(this.musicPlayer);
		this.musicPlayer.stop();
		this.musicPlayer.reset();
	}

	@Override
	public void playAtmo(final int arrayId) {

		if (this.atmoPlayer.isPlaying()) {
			this.atmoPlayer.stop();
			this.atmoPlayer.reset();
		}

		this.currentAtmoId = arrayId;

		if (this.atmos.get(arrayId) == null) {
			final TypedArray trackIds = this.context.getResources()
					.obtainTypedArray(arrayId);
			this.atmos.put(arrayId, new Playlist(trackIds));
		}

		// An array with no tracks leaves the atmosphere silent, because Playlist.next would take a
		// modulo of zero size.
		if (!this.atmos.get(arrayId).isEmpty()) {
			this.prepare(this.atmos.get(arrayId).next(), this.atmoPlayer);
		}
	}

	@Override
	public void stopAtmo() {
		this.pausedPlayers.remove(this.atmoPlayer);
		this.atmoPlayer.stop();
		this.atmoPlayer.reset();
	}

	private void prepare(final int resId, final MediaPlayer player) {
		try {
			// Removed first so that a later resume() does not start this player from the pause
			// list; any failure below is only logged at debug level and leaves the player without
			// a track.
			this.pausedPlayers.remove(player);
			player.reset();
			final AssetFileDescriptor afd = this.context.getResources()
					.openRawResourceFd(resId);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			player.prepare();

		} catch (final Exception ex) {
			Log.d(BkContext.class.getName(), "create failed:", ex);
		}
	}

	@Override
	public void pause() {
		for (final MediaPlayer player : new MediaPlayer[] { this.musicPlayer, this.atmoPlayer,
				this.sfxPlayer }) {
			// Only players playing at this moment are recorded, so a second pause call does not
			// add a player twice.
			if (player.isPlaying()) {
				player.pause();
				this.pausedPlayers.add(player);
			}
		}
	}

	@Override
	public void resume() {
		// Restarts only the players that pause() paused.
		for (final MediaPlayer player : this.pausedPlayers) {
			player.start();
		}
		this.pausedPlayers.clear();
	}

	@Override
	public void onCompletion(final MediaPlayer player) {
		player.reset();

		if (player.equals(this.atmoPlayer)) {
			this.prepare(this.atmos.get(this.currentAtmoId).next(), player);
		} else if (player.equals(this.musicPlayer)) {
			this.prepare(this.musics.next(), player);
		}
	}

	@Override
	public void onPrepared(final MediaPlayer player) {
		player.start();
	}

	@Override
	public void playSound(final int resId) {
		// Resource id 0 is never a valid Android resource, so it is skipped.
		if (resId != 0) {
			this.prepare(resId, this.sfxPlayer);
		}
	}

	@Override
	public void stopSound() {
		this.pausedPlayers.remove(this.sfxPlayer);
		this.sfxPlayer.reset();
	}

	@Override
	public boolean isPlayingSound() {
		return this.sfxPlayer.isPlaying();
	}

	private void setVolumes(final SharedPreferences prefs) {
		final boolean musicOn = prefs.getBoolean("musicOn", true);

		// Muting sets the volume to zero instead of stopping, so tracks keep advancing and sound
		// returns at once when the preference is switched back on.
		if (musicOn) {
			this.musicPlayer.setVolume(1f, 1f);
		} else {
			this.musicPlayer.setVolume(0f, 0f);
		}

		final boolean soundOn = prefs.getBoolean("soundOn", true);

		if (soundOn) {
			this.atmoPlayer.setVolume(1f, 1f);
			this.sfxPlayer.setVolume(1f, 1f);
		} else {
			this.atmoPlayer.setVolume(0f, 0f);
			this.sfxPlayer.setVolume(0f, 0f);
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {
		this.setVolumes(prefs);
	}

	private static class Playlist {
		private final List<Integer> ints = new ArrayList<Integer>();
		private int current = -1;

		public Playlist(final TypedArray tracks) {
			for (int index = 0; index < tracks.length(); index++) {
				this.add(tracks.getResourceId(index, 0));
			}
		}

		public boolean isEmpty() {
			return this.ints.isEmpty();
		}

		public int next() {

			// The index is incremented before use and taken modulo the size: with 3 tracks, calls
			// return indices 0, 1, 2, 0 and so on, while an empty list throws ArithmeticException.
			this.current++;

			return this.ints.get(this.current % this.ints.size());
		}

		public void add(final int resourceId) {
			this.ints.add(resourceId);
		}
	}
}
