package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavCorrectTest {
    @Test
    public void highAccuracyReportsCalibratedAndItsButtonClosesTheScreen() {
        NavCorrectActivity screen = open();
        listener().onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        App.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请校准指南针", ShadowToast.getTextOfLatestToast());
        listener().onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("指南针已校准", shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    private static NavCorrectActivity open() {
        for (int type : new int[]{Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
        }
        return Robolectric.buildActivity(NavCorrectActivity.class).setup().get();
    }

    private static SensorEventListener listener() {
        return shadowOf(sensors()).getListeners().get(0);
    }

    private static SensorManager sensors() {
        return (SensorManager) App.app().getSystemService(Context.SENSOR_SERVICE);
    }
}
