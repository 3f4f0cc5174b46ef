/*
 * Groups device memory and screen class enumerations under one interface.
 */
package com.dorrefen.common;

public interface IDeviceProfile {

    enum MemorySpec {
        NO_MEMORY, CRITICAL_LOW, LOW, NORMAL
    }

    enum ScreenSpec {
        WATCH, MOBILE, TABLET
    }
}
