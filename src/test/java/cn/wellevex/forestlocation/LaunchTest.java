/*
 * Robolectric tests of the start-up path: the splash sends a first-time user to the policy screen,
 * stores consent as the "policy" setting, requests every permission in App.PERMISSIONS, and only
 * once all are granted counts down to the map. Permission results are passed straight to
 * onRequestPermissionsResult with the splash's own request code, since no system dialog runs here.
 * Each test starts the stub web services first.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cn.wellevex.classes.SettingHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @Test
    public void firstLaunchShowsPolicyAndAgreeingReturnsToSplash() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        PolicyActivity policy = App.next(first);
        // Agreeing stores "1" and reopens the splash, which the next line opens the way the system
        // would.
        policy.findViewById(R.id.btn_agree).performClick();
        assertEquals("1", new SettingHelper(App.app()).getSetting("policy"));
        FirstActivity again = App.next(policy);
        assertTrue(policy.isFinishing());
        // The splash now asks for its permissions instead of showing the policy again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(again).getNextStartedActivity().getAction());
        // The request carries exactly App.PERMISSIONS, in the same order.
        assertEquals(Arrays.asList(App.PERMISSIONS), Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void disagreeingStoresNoConsentAndLeaves() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        PolicyActivity policy = App.next(first);
        // Disagreeing leaves the setting absent, starts nothing and closes the policy screen.
        policy.findViewById(R.id.btn_disagree).performClick();
        assertNull(new SettingHelper(App.app()).getSetting("policy"));
        assertNull(shadowOf(policy).getNextStartedActivity());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void grantedPermissionsStartTheCountdownThenTheMap() throws Exception {
        FirstActivity first = splash();
        // Granting on the shadow application first makes later permission checks agree with the
        // results passed in.
        shadowOf(App.app()).grantPermissions(App.PERMISSIONS);
        first.onRequestPermissionsResult(first.permissionCode, App.PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the three-second countdown the label reads 2s or 1s, depending on when a
        // tick lands, and the map has not started.
        assertTrue(((TextView) first.findViewById(R.id.txt_delay)).getText().toString().matches("[12]s"));
        assertNull(shadowOf(first).getNextStartedActivity());
        // Two more seconds make three in all, when the map opens and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheSettingsDialog() throws Exception {
        FirstActivity first = splash();
        // Nothing was granted on the shadow application, so the denied results match the real
        // state.
        first.onRequestPermissionsResult(first.permissionCode, App.PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("当前应用缺少权限"));
        // The positive button opens this app's system details page, addressed by its package URI.
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.wellevex.forestlocation", settings.getDataString());
        // Even five seconds later no map starts, as the countdown never began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void partlyGrantedPermissionsKeepTheSplash() throws Exception {
        FirstActivity first = splash();
        shadowOf(App.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] results = results(PackageManager.PERMISSION_DENIED);
        // Only fine location is granted; one missing permission is enough for the dialog and a
        // halted splash.
        results[Arrays.asList(App.PERMISSIONS).indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] = PackageManager.PERMISSION_GRANTED;
        first.onRequestPermissionsResult(first.permissionCode, App.PERMISSIONS, results);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    /**
     * A returning user who already consented: the splash goes straight to the permission request,
     * which this asserts and takes off the started-activity queue.
     */
    private static FirstActivity splash() {
        new SettingHelper(App.app()).putSetting("policy", "1");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first).getNextStartedActivity().getAction());
        return first;
    }

    /**
     * One result per requested permission, all with the same value.
     */
    private static int[] results(int result) {
        int[] results = new int[App.PERMISSIONS.length];
        Arrays.fill(results, result);
        return results;
    }
}
