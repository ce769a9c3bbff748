/*
 * Checks StaticClass's coordinate conversions against fixed points and round trips.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;

import cn.wellevex.classes.StaticClass;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

public class CoordinatesTest {
    @Test
    public void gpsToBaiduShiftsThroughGcjInsideChinaOnly() {
        // The expected Beijing values carry both offsets, about 0.0077 in latitude and 0.0126 in
        // longitude.
        LatLng beijing = StaticClass.GpsToBaidu(new LatLng(39.915, 116.404));
        assertEquals(39.92270, beijing.latitude, 1e-5);
        assertEquals(116.41663, beijing.longitude, 1e-5);
        // Outside China GCJ-02 adds nothing: only BD-09's own shift is left.
        LatLng paris = StaticClass.GpsToBaidu(new LatLng(48.8566, 2.3522));
        // Latitude 48.8566 becomes 48.86261: the 0.006 shift plus the small polar nudge.
        assertEquals(48.86261, paris.latitude, 1e-5);
        assertEquals(2.35882, paris.longitude, 1e-5);
    }

    @Test
    public void baiduToGpsUndoesGpsToBaiduWithinAFewMetres() {
        // Two points inside China's box and one outside; 5e-5 degrees is about five metres of
        // latitude.
        for (LatLng gps : new LatLng[]{new LatLng(45.8, 126.5), new LatLng(31.2, 121.4), new LatLng(48.8566, 2.3522)}) {
            LatLng back = StaticClass.BaiduToGps(StaticClass.GpsToBaidu(gps));
            assertEquals(gps.latitude, back.latitude, 5e-5);
            assertEquals(gps.longitude, back.longitude, 5e-5);
        }
    }
}
