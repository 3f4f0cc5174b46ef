package app.support;

import android.app.ActivityManager;
import android.content.Context;

import app.util.AppLogger;

import com.dorrefen.bk.R;
import com.dorrefen.common.IDeviceProfile.MemorySpec;
import com.dorrefen.common.IDeviceProfile.ScreenSpec;

public class DeviceProfile {
  private MemorySpec memorySpec = MemorySpec.NO_MEMORY;
  private ScreenSpec screenSpec = ScreenSpec.MOBILE;

  /**
   * This method returns a {@code long[]} containing the following values:
   * <li>[0] the threshold amount of low system memory, in kB.
   * <li>[1] the total amount of memory available to the Dalvik VM, in kB.
   * <li>[2] the amount of used memory, in kB.
   * <li>[3] the amount of free memory, in kB.
   * <li>[4] the percentage of used memory up to the threshold amount of low memory, rounded to closest integer.
   * <li>[5] the amount of memory left, up to the threshold amount of low memory, in kB.
   */
  public static long[] getMemoryStats(Context context) {
    // When no ActivityManager is available, all six stats stay 0.
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = readMemoryInfo(activityManager);
    long[] stats = new long[6];
    if (info != null) {
      Runtime runtime = Runtime.getRuntime();
      long freeMemory = runtime.freeMemory();
      long memoryThreshold = info.threshold;
      long dalvikHeap = runtime.totalMemory();
      long usedMemory = dalvikHeap - freeMemory;
      // The percentage is the used heap divided by the low-memory threshold, which can go above
      // 100; for example, 150 MB used against a 100 MB threshold gives 150.
      long usedMemoryPercent = Math.round(1d * usedMemory / memoryThreshold * 1 * 100);
      // threshold is in bytes, so dividing by 1024 once gives kB even though the variable name
      // says megabytes.
      long memoryThresholdMb = memoryThreshold / 1024;

      AppLogger.setMemoryThresholdMegabytes(memoryThresholdMb);

      stats[0] = memoryThresholdMb;
      stats[1] = dalvikHeap / 1024;
      stats[2] = usedMemory / 1024;
      stats[3] = freeMemory / 1024;
      stats[4] = usedMemoryPercent;
      // This value becomes negative once the used heap passes the threshold.
      stats[5] = (memoryThreshold - usedMemory) / 1024;
    }
    return stats;
  }

  private static ActivityManager.MemoryInfo readMemoryInfo(ActivityManager activityManager) {
    if (activityManager != null) {
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(info);
      return info;
    }
    return null;
  }

  public MemorySpec getMemorySpec() {
    return this.memorySpec;
  }

  public ScreenSpec getScreenSpec() {
    return this.screenSpec;
  }

  public MemorySpec lowerMemorySpec() {
    // NO_MEMORY is the lowest spec; every other spec steps down by one ordinal.
    if (memorySpec.equals(MemorySpec.NO_MEMORY)) {
      return null;
    } else {
      return MemorySpec.values()[memorySpec.ordinal() - 1];
    }
  }

  public boolean isMemoryBelow(MemorySpec spec) {
    // Compares by enum ordinal, so it depends on MemorySpec being declared from lowest to highest.
    return this.memorySpec.ordinal() < spec.ordinal();
  }

  public boolean isMobile() {
    return ScreenSpec.MOBILE.equals(getScreenSpec());
  }

  public void setMemorySpec(MemorySpec spec) {
    this.memorySpec = spec;
    AppLogger.setMemorySpec(spec);
  }

  /**
   * Has no effect when the spec is already NO_MEMORY.
   */
  public void downgradeMemorySpec() {
    MemorySpec finerMemSpec = lowerMemorySpec();
    if (finerMemSpec != null) {
      setMemorySpec(finerMemSpec);
    }
  }

  public void detect(Context c) {
    ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    // Only LOW or NORMAL is ever chosen here. Unlike setMemorySpec, this writes the field directly
    // and logs at the end.
    this.memorySpec = (activityManager != null && activityManager.isLowRamDevice())? MemorySpec.LOW : MemorySpec.NORMAL;

    this.screenSpec = c.getResources().getBoolean(R.bool.is_tablet) ? ScreenSpec.TABLET : ScreenSpec.MOBILE;

    AppLogger.setMemorySpec(memorySpec);
    AppLogger.setScreenSpec(screenSpec);
  }

}
