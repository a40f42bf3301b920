// Stand-in for AMap's location SDK (com.amap.api.location): answers each startLocation() once,
// on the main looper, with Android LocationManager's last known fix (GPS, else network).
// locationType: 1 = GPS fix, 6 = network fix. errorCode: 0 = ok, 12 = no location permission,
// 4 = no last known fix.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The options change nothing in this stand-in. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(locate());
                }
            }
        };
        handler.post(pending);
    }

    public void stopLocation() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean permitted = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = null;
        boolean denied = !permitted;
        if (lm != null && permitted) {
            try {
                fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                fix = null;
            }
        }
        if (fix != null) {
            result.errorCode = AMapLocation.LOCATION_SUCCESS;
            result.errorInfo = "success";
            result.locationDetail = "";
            boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
            result.locationType = gps ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_CELL;
            result.latitude = fix.getLatitude();
            result.longitude = fix.getLongitude();
            result.accuracy = fix.getAccuracy();
            result.provider = fix.getProvider() != null ? fix.getProvider() : "";
            result.speed = fix.getSpeed();
            result.bearing = fix.getBearing();
            result.time = fix.getTime();
            result.satellites = fix.getExtras() != null ? fix.getExtras().getInt("satellites", 0) : 0;
        } else if (denied) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            result.errorInfo = "缺少定位权限";
            result.locationDetail = "location permission not granted #1201";
            result.time = System.currentTimeMillis();
        } else {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            result.errorInfo = "定位失败，没有可用的定位结果";
            result.locationDetail = "no last known location from GPS or network provider #0401";
            result.time = System.currentTimeMillis();
        }
        fillReport(result.locationQualityReport, lm, permitted && !denied, result.satellites);
        return result;
    }

    private void fillReport(AMapLocationQualityReport report, LocationManager lm, boolean permitted, int satellites) {
        report.gpsSatellites = satellites;
        try {
            if (lm == null || !lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
            } else if (!permitted) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION;
            } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_OFF;
            } else {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_OK;
            }
        } catch (RuntimeException e) {
            report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
        }
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            report.wifiAble = wm != null && wm.isWifiEnabled();
        } catch (RuntimeException e) {
            report.wifiAble = false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            report.networkType = info != null && info.getTypeName() != null ? info.getTypeName() : "UNKNOWN";
        } catch (RuntimeException e) {
            report.networkType = "UNKNOWN";
        }
        // netUseTime is always 0 here, whereas the real SDK reports how long the network locating
        // took.
        report.netUseTime = 0;
    }
}
