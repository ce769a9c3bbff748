/*
 * Checks the member gate on the map screen, then saving places as a member. An unpaid user's add
 * button shows a toast and no dialog, and the list button starts nothing, while a member's list
 * button opens ListActivity. A member saves the current GPS fix through the add dialog, which
 * rejects an empty title, and then a long-pressed map point. Each saved record is matched to its
 * marker through the id in the marker's extra info.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.widget.EditText;

import cn.wellevex.classes.Data;
import cn.wellevex.classes.StaticClass;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberTest {
    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @Test
    public void unpaidUserIsStoppedAtTheGateAndAMemberPasses() throws Exception {
        MainActivity main = App.openMap();
        main.findViewById(R.id.btnAdd).performClick();
        assertEquals("此功能需要开通会员", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.findViewById(R.id.btnList).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity paid = App.member(false);
        paid.findViewById(R.id.btnList).performClick();
        assertTrue(App.next(paid) instanceof ListActivity);
    }

    @Test
    public void memberSavesTheFixAndALongPressedPoint() throws Exception {
        MainActivity main = App.member(false);
        LocationManager locations = App.locations();
        shadowOf(locations).simulateLocation(App.fix(45.8, 126.5));
        // Lets the main looper deliver the simulated fix before the add button reads it.
        App.idle();

        main.findViewById(R.id.btnAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = dialog.findViewById(R.id.edt_title);
        // The proposed title is 位置_ followed by exactly 14 digits.
        assertTrue(title.getText().toString().matches("位置_\\d{14}"));
        title.setText("");
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("位置名称不能为空", ShadowToast.getTextOfLatestToast());
        // The rejected save leaves the list empty.
        assertEquals(0, Data.List().length());

        main.findViewById(R.id.btnAdd).performClick();
        App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
        JSONObject saved = Data.List().getJSONObject(0);
        // A delta of 0 means the GPS fix is stored exactly as received, with no conversion.
        assertEquals(45.8, saved.getDouble("latitude"), 0);
        assertEquals(126.5, saved.getDouble("longitude"), 0);
        assertEquals(saved.getString("id"), marker(main, 0).getExtraInfo().getString("id"));

        LatLng pressed = new LatLng(45.95, 126.75);
        main.map.longClickListener.onMapLongClick(pressed);
        App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // A long-pressed point is in map coordinates: the record at index 1 (index 0 is the fix)
        // stores its BaiduToGps conversion, while the marker keeps the pressed point to within
        // 1e-5.
        LatLng gps = StaticClass.BaiduToGps(pressed);
        assertEquals(gps.latitude, Data.List().getJSONObject(1).getDouble("latitude"), 0);
        assertEquals(gps.longitude, Data.List().getJSONObject(1).getDouble("longitude"), 0);
        assertEquals(pressed.latitude, marker(main, 1).getPosition().latitude, 1e-5);
    }

    /** The saved place's marker, the index-th of those that carry an id. */
    private static Marker marker(MainActivity main, int index) {
        // Because && short-circuits, index is counted down only for markers with extra info. With
        // index 1, the first such marker turns it to 0 and the second is returned. If fewer exist,
        // the result is null.
        for (Overlay overlay : main.map.overlays) {
            if (((Marker) overlay).getExtraInfo() != null && index-- == 0) {
                return (Marker) overlay;
            }
        }
        return null;
    }
}
