/*
 * Robolectric tests of the saved-places list: an empty list shows the no-data label, the update
 * button opens an edit dialog that rejects an empty title and otherwise saves, and the delete
 * button asks first. Places go in through Data before the screen opens, and Data.Ini is called
 * again afterwards to prove a change reached the stored setting and not only the in-memory array.
 */
package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.wellevex.classes.Data;
import cn.wellevex.classes.SettingHelper;
import cn.wellevex.classes.StaticClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    @Before
    public void setUp() throws Exception {
        WebServices.start();
        // Data reads and writes through this helper, so it is set before Data.Ini loads the list.
        StaticClass.settingHelper = new SettingHelper(App.app());
        Data.Ini();
    }

    @Test
    public void noPlacesShowsNoData() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_nodata).getVisibility());
    }

    @Test
    public void editRefusesAnEmptyTitleThenSaves() throws Exception {
        // Added before the activity opens so its adapter is built over a list that already holds
        // the place.
        Data.Add(App.place("7", "营地", 45.8, 126.5));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        View row = row(list, 0);
        assertEquals("营地", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.txt_nodata).getVisibility());

        row.findViewById(R.id.btn_update).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_title)).setText("");
        // An empty title gets the warning toast and the stored title stays as it was.
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("位置名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("营地", Data.List().getJSONObject(0).getString("title"));

        row.findViewById(R.id.btn_update).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_title)).setText("水源");
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("溪边");
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
        // row populates the list again, so the new title shows on the redrawn row.
        assertEquals("水源", ((TextView) row(list, 0).findViewById(R.id.txt_title)).getText().toString());
        // Reloading from the setting proves the edit was written through.
        Data.Ini();
        assertEquals("溪边", Data.List().getJSONObject(0).getString("content"));
    }

    @Test
    public void deleteAsksThenDropsThePlace() throws Exception {
        Data.Add(App.place("7", "营地", 45.8, 126.5));
        Data.Add(App.place("8", "水源", 45.9, 126.6));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除当前位置", shadowOf(dialog).getMessage().toString());
        // The negative button keeps both places.
        App.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Data.List().length());
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        // Deleting row 1 removes the place with id 8, leaving id 7 both in storage and in the
        // adapter.
        App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Data.Ini();
        assertEquals(1, Data.List().length());
        assertEquals("7", Data.List().getJSONObject(0).getString("id"));
        assertTrue(((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 1);
    }

    /**
     * The shadow lays out the list's children so they exist; position indexes those children.
     */
    private static View row(ListActivity list, int position) {
        ListView view = list.findViewById(R.id.listview);
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }
}
