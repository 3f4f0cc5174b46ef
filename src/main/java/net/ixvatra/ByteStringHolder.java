/*
 * Interface for an object that exposes okio ByteString prefix and suffix values and a clear
 * operation; its defaults constant holds a member-less singleton.
 */
package net.ixvatra;

import okio.ByteString;

/**
 * Holds {@link ByteString} values.
 */
public interface ByteStringHolder {
    
    ByteString getPrefix();
    
    void clear();
    
    ByteString getSuffix();
    
    final class Defaults {
        static final Defaults INSTANCE = new Defaults();
        
        private Defaults() {
        }
    }

    Defaults defaults = Defaults.INSTANCE;
}
