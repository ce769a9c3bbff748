package cn.wellevex.forestlocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.wellevex.classes.SettingHelper;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import stubs.WebServices;

/** Opens the app's screens the way the app and the system join them. */
class App {
    static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WAKE_LOCK};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Runs the main looper until check is true, as worker threads post back to it. */
    static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200 && !check.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** The screen that from started, opened as the system opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The sensors the compass needs: the orientation sensor gates the other two. */
    static void addSensors() {
        for (int type : new int[]{Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** A returning user with the permissions granted: the splash, then the map after 3 s. */
    static MainActivity openMap() throws Exception {
        new SettingHelper(app()).putSetting("policy", "1");
        shadowOf(app()).grantPermissions(PERMISSIONS);
        addSensors();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(first);
    }

    /** The map of a user whom the account server knows as a member. */
    static MainActivity member(boolean permanent) throws Exception {
        new SettingHelper(app()).putSetting("uid", "member-uid");
        WebServices.makeMember("member-uid", permanent);
        return App.openMap();
    }

    /** The own-position marker: the one that carries no extra info. */
    static Marker ownMarker(MainActivity main) {
        for (Overlay overlay : main.map.overlays) {
            if (((Marker) overlay).getExtraInfo() == null) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    static JSONObject place(String id, String title, double latitude, double longitude) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("content", "")
                .put("latitude", latitude).put("longitude", longitude).put("date", "2026-12-18 08:00:00");
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
