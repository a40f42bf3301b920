// Stand-in for AMap's location SDK (com.amap.api.location): quality report filled by the client.
package com.amap.api.location;

public class AMapLocationQualityReport {
    public static final int GPS_STATUS_OK = 0;
    public static final int GPS_STATUS_NOGPSPROVIDER = 1;
    public static final int GPS_STATUS_OFF = 2;
    public static final int GPS_STATUS_NOGPSPERMISSION = 4;

    int gpsStatus;
    boolean wifiAble;
    int gpsSatellites;
    String networkType = "UNKNOWN";
    long netUseTime;

    public int getGPSStatus() {
        return gpsStatus;
    }

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public String getNetworkType() {
        return networkType;
    }

    public long getNetUseTime() {
        return netUseTime;
    }
}
