/*
 * Checks that the compass calibration screen reacts to sensor accuracy. Medium accuracy gives a
 * toast and no dialog. High accuracy shows a calibrated dialog whose positive button finishes the
 * screen, and destroying the screen leaves no sensor listener registered.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavCorrectTest {
    @Test
    public void highAccuracyReportsCalibratedAndItsButtonClosesTheScreen() {
        // Sensors are added before setup, since listener() reads the first listener registered
        // during setup.
        App.addSensors();
        ActivityController<NavCorrectActivity> controller = Robolectric.buildActivity(NavCorrectActivity.class).setup();
        NavCorrectActivity screen = controller.get();
        // The sensor is null, so only the accuracy value reaches the screen.
        listener().onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        // Lets the posted toast appear before it is read.
        App.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请校准指南针", ShadowToast.getTextOfLatestToast());
        listener().onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("指南针已校准", shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(App.sensors()).getListeners().isEmpty());
    }

    private static SensorEventListener listener() {
        // Reads the first registered listener; if none was registered, get(0) throws.
        return shadowOf(App.sensors()).getListeners().get(0);
    }
}
