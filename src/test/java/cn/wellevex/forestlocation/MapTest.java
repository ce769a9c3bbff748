/*
 * Robolectric tests of the map screen, driven through the shadow location and sensor services: a
 * fix places the own marker at its Baidu coordinates, compass readings and accuracy reports change
 * its icon and can ask for calibration, a BeiDou satellite toggles an icon, saved places become
 * labelled markers, and the settings and back buttons open their screens or dialogs. Each test
 * opens the map as App.openMap does, with consent stored, permissions granted and compass sensors
 * added.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import cn.wellevex.classes.Data;
import cn.wellevex.classes.SettingHelper;
import cn.wellevex.classes.StaticClass;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebServices;

/**
 * The native graphics mode draws the marker icons with real pixels for dominant to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @Test
    public void fixPutsOwnMarkerAndCentresOnceThenTheButtonCentresAgain() throws Exception {
        MainActivity main = App.openMap();
        LocationManager locations = App.locations();
        // The fix is given in GPS coordinates and the marker is expected at its converted Baidu
        // position.
        shadowOf(locations).simulateLocation(App.fix(45.8, 126.5));
        App.idle();
        LatLng point = StaticClass.GpsToBaidu(new LatLng(45.8, 126.5));
        assertEquals(point.latitude, App.ownMarker(main).getPosition().latitude, 0);
        assertCentre(main, point);
        // A second fix moves the marker, but the map stays centred on the first point.
        shadowOf(locations).simulateLocation(App.fix(45.9, 126.6));
        App.idle();
        LatLng moved = StaticClass.GpsToBaidu(new LatLng(45.9, 126.6));
        assertEquals(moved.longitude, App.ownMarker(main).getPosition().longitude, 0);
        assertCentre(main, point);
        // The location button centres on the latest fix at zoom 18.
        main.findViewById(R.id.btnMyLocation).performClick();
        assertCentre(main, moved);
    }

    @Test
    public void compassHeadingDrawsArrowAndTenLowReportsAskForCalibration() throws Exception {
        MainActivity main = App.openMap();
        LocationManager locations = App.locations();
        shadowOf(locations).simulateLocation(App.fix(45.8, 126.5));
        App.idle();
        SensorManager sensors = App.sensors();
        // Before any sensor event the own marker is the red position dot.
        assertEquals(Color.RED, dominant(App.ownMarker(main).getIcon().getBitmap()));
        // Gravity along +z means the phone lies flat; the field's horizontal part along −x puts
        // north to the left, so the top points east and the heading is about 90.
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        assertEquals(90, main.direction, 1);
        // With a heading, the icon becomes the blue arrow.
        assertEquals(Color.BLUE, dominant(App.ownMarker(main).getIcon().getBitmap()));

        // The test takes the first registered listener as the compass's.
        SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
        // Nine low-accuracy reports bring no dialog; the tenth report, even at medium accuracy,
        // brings the calibration dialog.
        for (int i = 0; i < 9; i++) {
            listener.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        listener.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("指南针需要校准", shadowOf(dialog).getMessage().toString());
        // Its positive button opens the calibration screen.
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(App.next(main) instanceof NavCorrectActivity);
    }

    @Test
    public void beidouSatelliteShowsTheIconAndNoneHidesIt() throws Exception {
        MainActivity main = App.openMap();
        LocationManager locations = App.locations();
        View china = main.findViewById(R.id.img_china);
        assertEquals(View.GONE, china.getVisibility());
        // A status with one GPS and one BeiDou satellite shows the icon; a later status with only
        // GPS hides it again.
        shadowOf(locations).simulateGnssStatus(status(GnssStatus.CONSTELLATION_GPS, GnssStatus.CONSTELLATION_BEIDOU));
        App.idle();
        assertEquals(View.VISIBLE, china.getVisibility());
        china.performClick();
        assertEquals("已启用北斗导航卫星", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(locations).simulateGnssStatus(status(GnssStatus.CONSTELLATION_GPS));
        App.idle();
        assertEquals(View.GONE, china.getVisibility());
    }

    @Test
    public void savedPlacesAreDrawnAsMarkersWithTheirIds() throws Exception {
        // Data needs the helper before Ini; the places are stored before the map opens so the map
        // draws them on start.
        StaticClass.settingHelper = new SettingHelper(App.app());
        Data.Ini();
        Data.Add(App.place("1", "营地", 45.8, 126.5));
        Data.Add(App.place("2", "水源", 45.9, 126.6));
        MainActivity main = App.openMap();
        int labelled = 0;
        // Every overlay is cast to Marker: the map is expected to hold only markers, the own one
        // without extra info and one per place carrying its id, in list order.
        for (Overlay overlay : main.map.overlays) {
            Marker marker = (Marker) overlay;
            if (marker.getExtraInfo() != null) {
                JSONObject place = Data.List().getJSONObject(labelled++);
                assertEquals(place.getString("id"), marker.getExtraInfo().getString("id"));
                assertEquals(StaticClass.GpsToBaidu(new LatLng(place.getDouble("latitude"), place.getDouble("longitude"))).latitude,
                        marker.getPosition().latitude, 0);
                assertTrue(marker.getIcon().getBitmap().getWidth() > 0);
            }
        }
        assertEquals(2, labelled);
    }

    @Test
    public void settingsOpensCalibrationAndPhoneBinding() throws Exception {
        MainActivity main = App.openMap();
        main.findViewById(R.id.btnSetting).performClick();
        SettingActivity setting = App.next(main);
        // The label is expected to show the build's version name.
        assertTrue(((TextView) setting.findViewById(R.id.txt_version)).getText().toString().contains("1.0.1"));
        setting.findViewById(R.id.row_navcorrect).performClick();
        assertTrue(App.next(setting) instanceof NavCorrectActivity);
        setting.findViewById(R.id.row_bindtel).performClick();
        assertTrue(App.next(setting) instanceof BindTelActivity);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = App.openMap();
        // Back asks first; the negative button closes the dialog and leaves the map open.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        App.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!dialog.isShowing() && !main.isFinishing());
    }

    /**
     * The centre must match exactly, at zoom 18.
     */
    private static void assertCentre(MainActivity main, LatLng point) {
        MapStatus status = main.map.getMapStatus();
        assertEquals(point.latitude, status.target.latitude, 0);
        assertEquals(point.longitude, status.target.longitude, 0);
        assertEquals(18f, status.zoom, 0);
    }

    /**
     * Sends an event with these values from the type's default sensor to every registered
     * listener.
     */
    private static void send(SensorManager sensors, int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    /** The icon's colour at its centre: red for the own position, blue for the heading arrow. */
    private static int dominant(Bitmap bitmap) {
        // Only the centre pixel is sampled; red wins when its red channel is stronger than its
        // blue.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    private static GnssStatus status(int... constellations) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < constellations.length; i++) {
            // Each satellite gets its own id from 1, signal 30 dB-Hz, elevation 45, azimuth 90,
            // and is marked as used in the fix.
            builder.addSatellite(constellations[i], i + 1, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        return builder.build();
    }
}
