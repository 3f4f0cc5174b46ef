/*
 * Detects and holds the device's memory class and screen class, and offers a static snapshot of
 * heap figures. detectDeviceSpecs reads the system memory info and a tablet resource flag, and
 * logs both results. setMemorySpec can override the memory class later. The declaration order of
 * MemorySpec matters, because the previous-spec and below-spec queries work on ordinals.
 */
package com.dorrefen.bk.ext;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.util.BkLogger;

/**
 * Holds the device capabilities detected at runtime, described by {@link MemorySpec} and
 * {@link ScreenSpec}.
 */
public class DeviceProfile {
	/**
	 * These defaults hold until detectDeviceSpecs runs. Detection only ever picks LOW or NORMAL,
	 * so NO_MEMORY and CRITICAL_LOW come only from this default or from setMemorySpec.
	 */
	private MemorySpec memorySpec = MemorySpec.NO_MEMORY;
	private ScreenSpec screenSpec = ScreenSpec.MOBILE;

	/**
	 * Returns six values: threshold KB, total heap KB, used heap KB, free heap KB, used heap as a
	 * percent of the threshold, and the threshold minus used heap in KB. All six stay 0 when no
	 * memory info is available.
	 */
	public static long[] collectMemoryStats(final BkContext context) {
		final MemoryInfo memoryInfo = readMemoryInfo(context);
		long[] memoryStats = new long[6];
		if (memoryInfo != null) {
			final Runtime runtime = Runtime.getRuntime();

			final long freeMemory = runtime.freeMemory();
			final long lowMemoryThreshold = memoryInfo.threshold;
			final long totalMemory = runtime.totalMemory();
			final long memoryUsageRegardingMaxMemory = totalMemory - freeMemory;
			// Measures used heap against the system low-memory threshold; 24 MB used against a 48
			// MB threshold gives 50.
			double dSize = (memoryUsageRegardingMaxMemory * 1D) / (lowMemoryThreshold * 1D) * 100D;
			long l_size = Math.round(dSize);
			BkLogger.putLong("memory_threshold_bytes", lowMemoryThreshold);

			memoryStats[0] = lowMemoryThreshold / 1024;
			memoryStats[1] = totalMemory / 1024;
			memoryStats[2] = memoryUsageRegardingMaxMemory / 1024;
			memoryStats[3] = freeMemory / 1024;
			memoryStats[4] = l_size;
			// This value is negative once used heap exceeds the threshold.
			memoryStats[5] = (lowMemoryThreshold - memoryUsageRegardingMaxMemory) / 1024;
		}
		return memoryStats;
	}

	private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
		MemoryInfo memoryInfo = null;
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Without an activity manager this returns null, which callers treat as having no memory
		// data.
		if (activityManager != null) {
			memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
		}
		return memoryInfo;
	}

	public enum MemorySpec {
		NO_MEMORY, CRITICAL_LOW, LOW, NORMAL
	}

	public enum ScreenSpec {
		WATCH, MOBILE, TABLET
	}

	public MemorySpec getMemorySpec() {
		return memorySpec;
	}

	public ScreenSpec getScreenSpec() {
		return screenSpec;
	}

	public void detectDeviceSpecs(Context context) {
		final MemoryInfo memoryInfo = readMemoryInfo(context);
		// A threshold under 48,000,000 bytes counts as LOW, and missing memory info falls through
		// to NORMAL.
		final boolean isLowMemory = memoryInfo != null && memoryInfo.threshold < 48000000L;
		memorySpec = isLowMemory ? MemorySpec.LOW : MemorySpec.NORMAL;
		final boolean tablet = context.getResources().getBoolean(R.bool.is_tablet);
		screenSpec = tablet ? ScreenSpec.TABLET : ScreenSpec.MOBILE;
		BkLogger.putString("memory_device_spec", memorySpec.name());
		BkLogger.putString("screen_device_spec", screenSpec.name());
	}

	public void setMemorySpec(MemorySpec memorySpec) {
		this.memorySpec = memorySpec;
		BkLogger.putString("memory_device_spec", this.memorySpec.name());
	}

	public MemorySpec getPreviousMemorySpec() {
		// Steps one place down in declaration order, so NORMAL gives LOW and CRITICAL_LOW gives
		// NO_MEMORY; NO_MEMORY gives null.
		return memorySpec.equals(MemorySpec.NO_MEMORY) ? null : MemorySpec.values()[memorySpec.ordinal() - 1];
	}

	public boolean isBelowMemorySpec(MemorySpec minMemorySpec) {
		// The comparison is strict: LOW is below NORMAL, but NORMAL is not below NORMAL.
		return memorySpec.ordinal() < minMemorySpec.ordinal();
	}
}
