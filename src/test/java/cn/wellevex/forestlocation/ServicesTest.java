package cn.wellevex.forestlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import cn.wellevex.classes.Net;
import cn.wellevex.classes.StaticClass;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Before
    public void setUp() throws Exception {
        // Resets members, bound numbers and arrived SMS before each test.
        WebServices.start();
    }

    @Test
    public void withNoOfflineCityTheFixsCityDownloadsAndAFlaggedCityUpdates() throws Exception {
        MKOfflineMap offline = new MKOfflineMap();
        List<MKOLUpdateElement> cities = offline.getAllUpdateInfo();
        // The offline city table is static and outlives earlier tests, so it is emptied first.
        // getAllUpdateInfo returns null when empty, hence the null check.
        for (int i = 0; cities != null && i < cities.size(); i++) {
            offline.remove(cities.get(i).cityID);
        }
        LocationManager locations = App.locations();
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, App.fix(45.75, 126.6));
        App.openMap();
        App.waitFor(() -> offline.getUpdateInfo(48) != null);
        assertEquals("地图更新 48 : 100%", ShadowToast.getTextOfLatestToast());

        // This is the same element held in the static table, so the next map opening sees the
        // flag.
        offline.getUpdateInfo(48).update = true;
        App.openMap();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("离线地图需要更新", shadowOf(dialog).getMessage().toString());
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Pressing update calls start, which replaces the element with a new one whose update flag
        // is false.
        assertFalse(offline.getUpdateInfo(48).update);
    }

    @Test
    public void versionConfigSetsSpByTheInstalledVersion() throws Exception {
        // -1 serves as a marker, so the wait ends only once the config has set sp.
        StaticClass.sp = -1;
        App.openMap();
        App.waitFor(() -> StaticClass.sp != -1);
        assertEquals(1, StaticClass.sp);
        shadowOf(App.app().getPackageManager()).getInternalMutablePackageInfo(App.app().getPackageName()).versionName = "1.0.0";
        App.openMap();
        // Changing versionName to 1.0.0 makes the config give 0 instead of 1.
        App.waitFor(() -> StaticClass.sp != 1);
        assertEquals(0, StaticClass.sp);
    }

    @Test
    public void permanentMemberWithoutAPhoneIsAskedToBindAndOthersAreNot() throws Exception {
        App.openMap();
        // An unpaid user gets no bind prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = App.member(true);
        // setUp cleared all bound numbers, so the permanent member has no phone bound.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是永久会员，需要绑定手机号码。", shadowOf(dialog).getMessage().toString());
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(App.next(main) instanceof BindTelActivity);
    }

    @Test
    public void bindTelChecksTheNumberSendsTheSmsAndBindsOnceItArrived() throws Exception {
        MainActivity main = App.openMap();
        main.findViewById(R.id.btnSetting).performClick();
        SettingActivity setting = App.next(main);
        setting.findViewById(R.id.row_bindtel).performClick();
        BindTelActivity bind = App.next(setting);
        EditText tel = bind.findViewById(R.id.edt_tel);

        tel.setText("+86 138");
        bind.findViewById(R.id.btn_sent).performClick();
        // A number with a prefix and space is refused before any SMS is composed.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        tel.setText("13800000000");
        bind.findViewById(R.id.btn_sent).performClick();
        Intent sms = shadowOf(bind).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to a fixed service number, not to the entered one, and the body 绑定手机 serves
        // as the code.
        assertEquals("smsto:10000000000", sms.getDataString());
        assertEquals("绑定手机", sms.getStringExtra("sms_body"));

        bind.findViewById(R.id.btn_check).performClick();
        App.waitFor(() -> "未收到验证短信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未收到验证短信", ShadowToast.getTextOfLatestToast());
        assertFalse(Net.checkTelBind());

        // The sender is the user's number and the body is the code, which together match the key
        // that checkcode looks up.
        WebServices.deliverSms("13800000000", "绑定手机");
        bind.findViewById(R.id.btn_check).performClick();
        App.waitFor(bind::isFinishing);
        assertEquals("成功绑定手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(Net.checkTelBind());
    }
}
