/*
 * Holds app-wide state, the settings helper and the last location fix, and converts between GPS
 * WGS-84 and Baidu BD-09 coordinates through GCJ-02. GpsToBaidu applies the GCJ-02 offset and then
 * the BD-09 polar shift; BaiduToGps removes the polar shift and then inverts GCJ-02 approximately.
 */
package cn.wellevex.classes;

import com.baidu.mapapi.model.LatLng;

/**
 * 全局变量和坐标转换
 */
public class StaticClass {
    /**
     * Must be assigned before Data, Net or anything else that reads settings runs.
     */
    public static SettingHelper settingHelper;

    //最近一次定位
    public static String provider;
    public static double latitude;
    public static double longitude;
    public static String locationtime;
    public static float speed;
    public static float accuracy;
    public static double altitude;

    //配置文件的版本与安装版本一致时为1
    public static int sp = 0;

    private static final double PI = Math.PI;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    //WGS-84 -> GCJ-02 -> BD-09
    public static LatLng GpsToBaidu(LatLng gps) {
        double[] gcj = gpsToGcj(gps.latitude, gps.longitude);
        double x = gcj[1], y = gcj[0];
        // x is longitude and y latitude: the point is read as polar radius z and angle theta, each
        // nudged slightly, then shifted by 0.006 in latitude and 0.0065 in longitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    //BD-09 -> GCJ-02 -> WGS-84
    public static LatLng BaiduToGps(LatLng baidu) {
        double x = baidu.longitude - 0.0065, y = baidu.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double lat = z * Math.sin(theta), lng = z * Math.cos(theta);
        double[] gcj = gpsToGcj(lat, lng);
        // The GCJ offset has no closed inverse; applying it once more and reflecting gives wgs =
        // 2·gcj − f(gcj), which the tests hold within 5e-5 degrees.
        return new LatLng(lat * 2 - gcj[0], lng * 2 - gcj[1]);
    }

    //中国以外不偏移
    private static double[] gpsToGcj(double lat, double lng) {
        // The test is a plain rectangle, so any point inside it is shifted; Paris at longitude
        // 2.35 lies below 72.004 and comes back unchanged.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets are turned into degrees by dividing by the curvature radii that A and EE
        // give at this latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * Polynomial plus sine terms of x = longitude − 105 and y = latitude − 35, as gpsToGcj passes
     * them.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
