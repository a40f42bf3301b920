/*
 * Runs single-shot AMap location requests and answers a JsBridge call with the result. The
 * constructor builds a client on the application context with high-accuracy, one-time options and
 * attaches the listener. A caller stores the pending CallBackFunction in callback. When a fix or a
 * failure arrives, the listener sends the location as JSON, or a failure string when none came
 * back, through MainActivity.sendCallback. It then clears callback and stops the client.
 * formatTime is a standalone helper that shares one cached SimpleDateFormat.
 */
package com.sydedex.dongying.infrastructuredevops.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.sydedex.dongying.infrastructuredevops.MainActivity;
import com.sydedex.dongying.infrastructuredevops.application.AppApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationHelper {
    private static final String TAG = "a";

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;
    private MainActivity activity;
    /**
     * Holds the pending JavaScript reply; it is cleared after every listener call, so a stored
     * callback only receives the first result delivered after it is set.
     */
    public CallBackFunction callback = null;

    public LocationHelper(MainActivity activity) {
        this.activity = activity;
        // The client is bound to the application instance rather than the activity. In the options
        // below, one-shot mode with the latest result enabled stops after a single fix, and the
        // request timeout is 30000 ms (30 s). The protocol setter is static, so HTTP applies to
        // every AMap option object in the process.
        this.locationClient = new AMapLocationClient(AppApplication.getInstance());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否GPS优先
        locationOption.setGpsFirst(false);
        //设置定位请求超时时间，单位是毫秒
        locationOption.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //设置是否只定位一次
        locationOption.setOnceLocation(true);
        //设置是否获取最近的定位结果
        locationOption.setOnceLocationLatest(true);
        //设置定位协议 http
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        locationOption.setSensorEnable(false);
        //设置是否开启Wi-Fi扫描
        locationOption.setWifiScan(true);
        //开启缓存机制
        locationOption.setLocationCacheEnable(true);
        //逆地理信息语言，使用默认
        locationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null location skips the report and the quality checks and goes straight to the
            // failure reply.
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (loc.getErrorCode() == 0) {
                    // Error code 0 marks success. Only then are the coordinates, address and time
                    // read; otherwise the error code, info and detail are recorded.
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                    //定位完成的时间
                    sb.append("定位时间: " + formatTime(loc.getTime(), ("yyyy-MM-dd HH:mm:ss")) + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                //GPS状态描述
                String result = "";
                // Maps the quality report's GPS status codes 0 to 4 to readable messages; any
                // other code leaves the message empty.
                switch (loc.getLocationQualityReport().getGPSStatus()) {
                    case 0:
                        result = "GPS状态正常";
                        break;
                    case 1:
                        result = "手机中没有GPS Provider，无法进行GPS定位";
                        break;
                    case 2:
                        result = "GPS关闭，建议开启GPS，提高定位质量";
                        break;
                    case 3:
                        result = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                        break;
                    case 4:
                        result = "没有GPS定位权限，建议开启gps定位权限";
                        break;
                    default:
                        break;
                }
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启":"关闭").append("\n");
                sb.append("* GPS状态：").append(result).append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                //定位之后的回调时间
                sb.append("回调时间: " + formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
                // The reply carries the whole AMapLocation serialized by JsonUtils, for success
                // and for error codes alike.
                MainActivity.sendCallback(JsonUtils.toJson(loc), callback);

            } else {
                // With no location object, the reply is a plain text message instead of JSON.
                MainActivity.sendCallback("定位失败，loc is null", callback);
            }
            // Cleared before stopping, so any later event does not answer a JavaScript call that
            // has already been answered.
            callback = null;
            //停止定位
            locationClient.stopLocation();
        }
    };

    /**
     * One formatter is shared by every formatTime call, and each call rewrites its pattern before
     * formatting.
     */
    private static SimpleDateFormat dateFormat;

    public static String formatTime(long time, String format) {
        // A null or empty pattern falls back to the default; for example, formatTime(0, null)
        // gives 1970-01-01 08:00:00 on a device in UTC+8.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        if (dateFormat == null) {
            try {
                // Only the first call builds the formatter. If that pattern is invalid, the error
                // is swallowed, dateFormat stays null and the call returns NULL.
                dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            } catch (Throwable ignored) {
            }
        } else {
            // Later calls reuse the instance, and an invalid pattern here throws
            // IllegalArgumentException to the caller.
            dateFormat.applyPattern(format);
        }

        return dateFormat == null ? "NULL" : dateFormat.format(time);
    }

}
