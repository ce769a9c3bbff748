/*
 * Keeps the saved places in one static JSONArray that all callers share, and writes the whole
 * array back as a string under "locations" after each change. Ini must run after
 * StaticClass.settingHelper is set and before the other calls; it replaces the array, so lists
 * handed out before it stop tracking changes.
 */
package cn.wellevex.classes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存的位置，JSON数组存在设置"locations"中
 */
public class Data {
    private static JSONArray array = new JSONArray();

    public static void Ini() throws Exception {
        String json = StaticClass.settingHelper.getSetting("locations");
        array = json == null ? new JSONArray() : new JSONArray(json);
    }

    /**
     * Returns the live array, so an adapter built on it sees later Add, Update and Delete calls.
     */
    public static JSONArray List() {
        return array;
    }

    public static void Add(JSONObject obj) {
        array.put(obj);
        save();
    }

    public static void Update(String id, String title, String content) throws Exception {
        int i = indexOf(id);
        if (i >= 0) {
            array.getJSONObject(i).put("title", title);
            array.getJSONObject(i).put("content", content);
            save();
        }
    }

    public static void Delete(String id) throws Exception {
        int i = indexOf(id);
        if (i >= 0) {
            array.remove(i);
            save();
        }
    }

    /**
     * The first element whose "id" matches wins; -1 makes Update and Delete do nothing. An element
     * without "id" makes getString throw.
     */
    private static int indexOf(String id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static void save() {
        StaticClass.settingHelper.putSetting("locations", array.toString());
    }
}
