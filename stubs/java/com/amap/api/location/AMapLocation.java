// Stand-in for AMap's location SDK (com.amap.api.location): one location answer, a plain bean
// (read by fastjson through its getters). Address fields stay empty: there is no geocoder here.
package com.amap.api.location;

public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    /** No fix available (no last known location). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    /** Location permission missing. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_CELL = 6;

    int errorCode;
    String errorInfo = "success";
    String locationDetail = "";
    int locationType;
    double longitude;
    double latitude;
    float accuracy;
    String provider = "";
    float speed;
    float bearing;
    int satellites;
    long time;
    AMapLocationQualityReport locationQualityReport = new AMapLocationQualityReport();

    AMapLocation() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public int getSatellites() {
        return satellites;
    }

    /**
     * The real SDK fills this getter and the other address getters below from reverse geocoding
     * when setNeedAddress(true) is set; in this stub each one always returns an empty string.
     */
    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getPoiName() {
        return "";
    }

    public long getTime() {
        return time;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return locationQualityReport;
    }
}
