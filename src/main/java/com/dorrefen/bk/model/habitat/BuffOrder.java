/*
 * Keeps one buff read from a HabitatBuff frame. loadFrom has to run first, because getBuff,
 * getCompletion and isExpired read only the fields it fills.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.game.BuffList;

import model.Identifiable;
import app.pelnefen.HabitatBuff;
import app.modifier.Buff;

/**
 * Represents one buff a habitat has.
 */
public class BuffOrder implements Identifiable {

	private String buffGroup;
	private BkDeviceDate completion;
	private String buffIdentifier;
	private int buffId;

	public Buff getBuff(BuffList buffList) {
		return (Buff) buffList.findByPrimaryKey(buffId);
	}

	public BkDeviceDate getCompletion() {
		return completion;
	}

	public boolean isExpired(BkSession session) {
		// A null completion counts as expired. An order that was never loaded, or was loaded from
		// a frame without an expiration date, therefore reports true, and the session argument is
		// not read.
		return completion == null || completion.isPast();
	}

	public boolean isAvailable(BkSession session) {
		return false;
	}

	public void loadFrom(Identifiable source) {
		if (source instanceof HabitatBuff) {
			final HabitatBuff frame = (HabitatBuff) source;
			this.buffGroup = frame.identityName;
			// If the frame has no expiration date, the previous completion value is kept rather
			// than cleared.
			if (frame.expirationDate != null) {
				this.completion = BkDeviceDate.create(frame.expirationDate.getTime(), frame.model);
			}
			this.buffIdentifier = frame.id;
			this.buffId = frame.buffId;
		}
	}

	public void onDatabaseUpdate(IDatabase database, Identifiable frame) {

	}
}
