/*
 * Shows each saved place from a JSONArray as one row with title, content, date and coordinates,
 * and forwards the row's update and delete buttons to one Callback. The adapter keeps the array by
 * reference and reads it on each getView, so after the array changes the owner only needs to
 * refresh the list. setDeleteCallback has to be called before a button is pressed, as the click
 * handlers call the callback directly.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.wellevex.forestlocation.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置列表，修改和删除交给回调
 */
public class LocationAdapter extends BaseAdapter {
    private String tag = "LocationAdapter";
    private Context mContext;
    private JSONArray array;
    private Callback callback;

    public interface Callback {
        void showdelete(JSONObject obj);

        void showupdate(JSONObject obj);
    }

    public LocationAdapter(Context context, JSONArray array) {
        this.mContext = context;
        this.array = array;
    }

    public void setDeleteCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused: a recycled view is rebound below, listeners included, so it acts on its
        // new place.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
        }
        try {
            // obj is final so the click handlers capture this row's object; if a field is missing,
            // getString throws, the rest of the row is not rebound and the error is only logged.
            final JSONObject obj = array.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(obj.getString("title"));
            ((TextView) convertView.findViewById(R.id.txt_content)).setText(obj.getString("content"));
            ((TextView) convertView.findViewById(R.id.txt_date)).setText(obj.getString("date"));
            ((TextView) convertView.findViewById(R.id.txt_position)).setText(obj.getDouble("latitude") + ", " + obj.getDouble("longitude"));
            convertView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showupdate(obj);
                }
            });
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showdelete(obj);
                }
            });
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return convertView;
    }
}
