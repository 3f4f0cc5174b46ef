/*
 * Timed order tied to two habitat ids. loadFrom stores the frame's habitatId as the type id, while
 * loadHabitat hands targetHabitatId to a DatabaseLookup whose loader fetches the habitat from the
 * database. getHabitat reads from that lookup, so it concerns the target id rather than getTypeId.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.IDatabase;

import model.Identifiable;
import app.pelnefen.HabitatTransferData;
import lookup.DatabaseLookup;

public class PublicHabitatOrder extends TimedHabitatOrder implements Identifiable {

	private int habitatId;

	private final DatabaseLookup habitatLoader = new DatabaseLookup(new DatabaseLookup.Loader() {
		@Override
		public Class getType() {
			return PublicHabitat.class;
		}

		@Override
		public PublicHabitat load(IDatabase database, int[] habitatIds) {
			// Only the first id is used, and a null database or an empty id array yields null.
			if (database != null && habitatIds != null && habitatIds.length != 0) {
				return database.findHabitat(habitatIds[0]);
			}
			return null;
		}
	});

	@Override
	public int getTypeId() {
		return habitatId;
	}

	@Override
	public void loadFrom(final Identifiable source) {
		super.loadFrom(source);

		if (source instanceof HabitatTransferData) {
			final HabitatTransferData frame = (HabitatTransferData) source;
			habitatId = frame.habitatId;
		}
	}

	public PublicHabitat getHabitat() {
		return (PublicHabitat) habitatLoader.get();
	}

	public void loadHabitat(final IDatabase database, final Identifiable source) {
		if (source instanceof HabitatTransferData) {
			final HabitatTransferData frame = (HabitatTransferData) source;
			// -1 means there is no target habitat.
			if (frame.targetHabitatId != -1) {
				// With -1 this call is skipped, so that frame causes no lookup update.
				habitatLoader.update(database, frame.targetHabitatId);
			}
		}
	}
}
