/*
 * Wraps the private "setting" preferences file as string storage; getSetting gives null for an
 * absent key.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences帮助类
 */
public class SettingHelper {
    private SharedPreferences preferences;

    public SettingHelper(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public String getSetting(String key) {
        return preferences.getString(key, null);
    }

    public void putSetting(String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        preferences.edit().putString(key, value).commit();
    }
}
