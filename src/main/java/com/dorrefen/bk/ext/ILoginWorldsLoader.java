/*
 * Because it extends Serializable, every implementing screen and the state it holds must be
 * serializable too.
 */
package com.dorrefen.bk.ext;

import java.io.Serializable;

/**
 * The start screen that loads the world list; login screens ask it to load or reload the worlds
 * after a login changed.
 */
public interface ILoginWorldsLoader extends Serializable {
    void loadWorlds();

    void reloadWorlds();
}
