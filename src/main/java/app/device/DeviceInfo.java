package app.device;

import deviceinfo.ScreenInfo;

/**
 * DeviceInfo interface provides information about the device and the app.
 */
public interface DeviceInfo {


    /**
     * Retrieves the network type used by the device.
     */
    String getNetworkType();


    /**
     * Retrieves the current status of the device's battery.
     */
    String getBatteryStatus();


    /**
     * Unlike the other getters, this returns a structured ScreenInfo instead of a string.
     */
    ScreenInfo getScreenInfo();


    String getDiskInfo();


    String getTimeZone();


    String getMemoryInfo();


    /**
     * Retrieves the device's country code.
     */
    String getCountryCode();


    String getCpuInfo();


    String getOsVersion();


    String getDeviceId();


    String getUserAgent();


    /**
     * Retrieves the current battery level of the device.
     */
    String getBatteryLevel();


    /**
     * Retrieves the model name of the device.
     */
    String getDeviceModel();


    /**
     * Retrieves the current language of the device.
     */
    String getLanguage();


    String getNetworkInfo();


    /**
     * Retrieves the name of the application.
     */
    String getAppName();


    /**
     * Retrieves the package name of the application.
     */
    String getPackageName();

    boolean isRooted();

    /**
     * Returns an int comparison result; the meaning of its sign is set by the implementation.
     */
    int compareVersions(String appVersion, String installer, String defaultValue);

    /**
     * The four key-based lookups below return strings for a caller-supplied key; how each key is
     * resolved belongs to the implementation.
     */
    String getStoredValue(String key);

    String getLocalizedValue(String messageKey);

    String getEncodedValue(String dataKey);

    String getFormattedValue(String key);


}
