/*
 * Declares the one method that gives a game data entry its display name from a Context.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;

/**
 * A game data entry that has a display name (unit, knowledge, mission, building).
 */
public interface GameEntity {

    String getName(Context context);
}
