/*
 * Settings screen that shows the build's version name and opens the compass calibration and phone
 * binding screens from two rows.
 */
package cn.wellevex.forestlocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;

/**
 * 设置：版本号，指南针校准，绑定手机
 */
public class SettingActivity extends BaseActivity {
    private String tag = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Set before the listeners are attached, since they build their intents from it.
        mContext = SettingActivity.this;
        // A missing view makes setText or setOnClickListener throw; the error is logged and the
        // rows after it get no listener.
        try {
            ((TextView) findViewById(R.id.txt_version)).setText("版本 " + BuildConfig.VERSION_NAME);
            findViewById(R.id.row_navcorrect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, NavCorrectActivity.class));
                }
            });
            findViewById(R.id.row_bindtel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, BindTelActivity.class));
                }
            });
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }
}
