/*
 * Shows the device's position, and the locations the user has saved, as markers on a Baidu map,
 * and lets the user save new locations. Fixes from LocationManager are written into the static
 * fields of StaticClass, and iniMarker reads them back to redraw the position marker; compass
 * headings from the sensor listener feed the same method through the direction field. Saved
 * records live in Data as JSON objects holding raw fix coordinates, and they are converted with
 * GpsToBaidu only when drawn. onCreate must run first: it builds the views, shows the markers,
 * starts location and sensors, prepares the offline map, and only then queues the account checks
 * that the handler runs as a chain of messages.
 */
package cn.wellevex.forestlocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Data;
import cn.wellevex.classes.Http;
import cn.wellevex.classes.HttpCallBack;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.Net;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.Times;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen activity; it uses mContext, Alert, Toast, Dialog and checkVip from BaseActivity, and
 * shares position state with other screens through StaticClass.
 */
public class MainActivity extends BaseActivity {

    /**
     * The map view, and the map object taken from it in onCreate; most map calls below go through
     * map and check it for null.
     */
    MapView mMapView;
    BaiduMap map;
    /**
     * The single marker for the current position; iniMarker swaps it for a new overlay on every
     * redraw.
     */
    Overlay markerOverlay;
    String tag = "MainActivity";

    ImageView btnMyLocation;
    ImageView btnList;
    ImageView btnAdd;
    ImageView btnSetting;

    ImageView img_china;

    LocationManager mLocationManager;
    String pProvider;
    MKOfflineMap mOffline = new MKOfflineMap();
    /**
     * Stays true until the map has been centred on a fix once, either by the first iniMarker call
     * or by the my-location button, so later fixes move the marker but not the camera.
     */
    boolean first = true;

    /**
     * Markers for the saved locations, one per Data record; ShowLocations removes and rebuilds the
     * whole list each time.
     */
    List<Overlay> listOverlay = new ArrayList<Overlay>();

    /**
     * Built with the no-argument constructor while the activity is being created, so it uses the
     * main thread's looper and every message is handled on the UI thread, even when it is sent
     * from the worker thread below.
     */
    Handler handler = new Handler(){
        // Runs the startup account checks as a chain: message 0 sends 1, and message 1 may lead to
        // 2 from a worker thread. Any exception is logged, and the chain stops there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what){
                    // When checklogin reports false, Net is set up again with -1 and the markers
                    // are redrawn; in both cases message 1 is queued next.
                    case 0://检查注册
                        if(!Net.checklogin()){
                            Net.Ini(-1);
                            ShowLocations();
                        }
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    // Only supervip accounts reach the phone-binding check, and that check runs
                    // off the UI thread.
                    case 1://检查绑定
                        if(Net.supervip()){
                            // The worker never touches views; it posts message 2 so that the
                            // dialog is built back on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        if(!Net.checkTelBind()){
                                            Message message = new Message();
                                            message.what = 2;
                                            handler.sendMessage(message);
                                        }
                                    }catch(Exception e){
                                        Logs.addLog(tag,e);
                                    }
                                }
                            }).start();
                        }
                        break;
                    // Offers to open BindTelActivity; declining only closes the dialog, and the
                    // check runs again on the next launch.
                    case 2:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("您是永久会员，需要绑定手机号码。");
                        builder.setTitle("提示");
                        builder.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(mContext, BindTelActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                }
            }catch(Exception e){
                Logs.addLog(tag,e);
            }
        }
    };

    /**
     * Holds the registered GNSS status callback so that a later getLocation call can unregister it
     * before adding a new one.
     */
    GnssStatus.Callback gnssCallback = null;

    /**
     * Receives fixes from the provider chosen in getLocation; it is registered there and in
     * onResume, and removed in onPause.
     */
    private LocationListener locationListener=new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        // Re-enabling a provider seeds the marker at once from the last known fix, without waiting
        // for a fresh update.
        @Override
        public void onProviderEnabled(String provider) {
            requestLocation();
        }
        @Override
        public void onProviderDisabled(String provider) {
            Alert("定位已停止");
        }
        @Override
        public void onLocationChanged(Location location) {
            try {
                updateToNewLocation(location);
            }catch (Exception e){
                Logs.addLog(tag,e);
            }
        }
    };

    /**
     * Compass heading in degrees as computed by the sensor listener, within -180 to 180; -1 means
     * no heading has been accepted yet, and iniMarker then draws the plain position icon.
     */
    float direction = -1;
    /**
     * Number of consecutive low-accuracy reports from either registered sensor; any high-accuracy
     * report sets it back to zero.
     */
    int navcorrect = 0;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Keeps the latest accelerometer and magnetic-field vectors and recomputes the heading on
     * every event from either sensor. Each sensor's values replace only that sensor's copy.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        float oldDegree;
        float[] accelerometerValues = new float[3];
        float[] magneticFieldValues = new float[3];
        final float sensitivity = 5;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The values are cloned because the framework may reuse the event's array for later
            // events.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = sensorEvent.values.clone();
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = sensorEvent.values.clone();
            }

            // values[0] from getOrientation is the azimuth in radians; it becomes degrees within
            // -180 to 180 on the next step.
            float[] values = new float[3];
            float[] R = new float[9];
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);

            float degree = (float) Math.toDegrees(values[0]);
            // Redraws only when the heading moves more than 5 degrees from the last accepted
            // value, e.g. 10 to 14 is ignored and 10 to 16 redraws. oldDegree starts at 0, so
            // direction stays -1 until the heading first lies more than 5 degrees from north.
            if (Math.abs(degree - oldDegree) > sensitivity) {
                oldDegree = degree;
                // offlineMapListener is assigned when the activity is constructed, so this check
                // passes and the heading is stored and drawn at once.
                if (offlineMapListener != null) {
                    direction = degree;
                    iniMarker();
                }
            }
        }

        // Nags in stages on a run of low-accuracy reports. For example, the third to ninth reports
        // in a row each show a toast, the tenth shows a dialog that can open NavCorrectActivity,
        // and from the eleventh on toasts show again.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Any accuracy below high counts as a low report.
            if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                navcorrect++;
                // The dialog appears only when the count is exactly 10, so it shows at most once
                // per run of low reports.
                if (navcorrect == 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("指南针需要校准");
                    builder.setTitle("提示");
                    builder.setPositiveButton("立即校准", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, NavCorrectActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (navcorrect > 2) {
                    Toast("指南针需要校准");
                }
            }else {
                navcorrect = 0;
            }
        }
    };

    /**
     * Registered with mOffline in iniMap; it reports offline-map progress and events from the map
     * library.
     */
    MKOfflineMapListener offlineMapListener = new MKOfflineMapListener() {

        @Override
        public void onGetOfflineMapState(int type, int state) {
            try{
                switch (type) {
                    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                        // For download progress the state argument is the city ID, which is used
                        // to look up that city's name and percent done.
                        MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                        if (update != null) {
                            Alert(String.format("地图更新 %s : %d%%", update.cityName, update.ratio));
                        }
                        break;
                    }
                    case MKOfflineMap.TYPE_NEW_OFFLINE:
                        Toast("地图新增");
                        break;
                    case MKOfflineMap.TYPE_VER_UPDATE:
                        Toast("地图更新");
                        break;
                }
            }catch(Exception e){
                Logs.addLog(tag,e);
            }
        }
    };

    /**
     * City IDs whose offline data is flagged for update; iniMap fills the list, and the update
     * dialog reads it when the user confirms.
     */
    List<Integer> listCityID = new ArrayList<Integer>();

    /**
     * Order matters here. mContext is set first because the listeners and dialogs use it, and Data
     * is initialised before ShowLocations reads it. getLocation runs before iniMap so that Geo can
     * use the last known fix. The handler message goes out last, so the account checks run only
     * after onCreate returns and the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = MainActivity.this;
        Logs.mContext = MainActivity.this;
        try{
            Data.Ini();
            Net.Ini(-1);

            mMapView = findViewById(R.id.bmapView);

            map = mMapView.getMap();

            btnMyLocation = findViewById(R.id.btnMyLocation);
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Recentres on the last fix in StaticClass at zoom 18, and clears first so
                        // that the next fix does not recentre the camera again.
                        LatLng point = StaticClass.GpsToBaidu(new LatLng(StaticClass.latitude,StaticClass.longitude));
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.zoom(18.0f);
                        builder.target(point);
                        MapStatusUpdate msuNew = MapStatusUpdateFactory.newMapStatus(builder.build());
                        if(map != null){
                            map.animateMapStatus(msuNew);
                            first = false;
                        }
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }

                }
            });

            btnList = findViewById(R.id.btnList);
            btnList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // A false checkVip ends the click with nothing opened; the add button and
                        // the map long-press are gated the same way.
                        if(!checkVip()){
                            return;
                        }
                        Intent intent = new Intent(mContext,ListActivity.class);
                        startActivity(intent);
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }

                }
            });

            btnAdd = findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(!checkVip()){
                            return;
                        }
                        // Saves at the current fix, using the raw coordinates held in StaticClass.
                        ShowAdd(StaticClass.latitude,StaticClass.longitude);
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }

                }
            });

            btnSetting = findViewById(R.id.btnSetting);
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent(mContext,SettingActivity.class);
                        startActivity(intent);
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }

                }
            });

            // A long-press saves the pressed point. It is converted back with BaiduToGps so that
            // Data keeps coordinates in the same form as the fixes.
            map.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    try{
                        if(!checkVip()){
                            return;
                        }
                        if(latLng != null){
                            LatLng position = StaticClass.BaiduToGps(latLng);
                            ShowAdd(position.latitude,position.longitude);
                        }
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }

                }
            });

            // Returning false leaves marker taps to the map's default handling.
            map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });

            img_china = findViewById(R.id.img_china);
            img_china.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Dialog("北斗导航","已启用北斗导航卫星","好的");
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }
                }
            });

            // Markers are drawn before location starts, so saved places show even if no fix ever
            // arrives.
            ShowLocations();
            openGPSSettings();
            getLocation();
            iniSensors();
            iniMap();

            loadSp();

            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Fetches a remote JSON config and sets StaticClass.sp to 1 when the value under the app-name
     * key equals the installed versionName, ignoring case, and to 0 otherwise. If the request, the
     * JSON parsing or the key lookup fails, sp keeps its earlier value.
     */
    private void loadSp() {
        try{
            new Http().getHttp("http://config-host.example/config.json", new HttpCallBack() {
                @Override
                public void work(String json) {
                    try{
                        JSONObject jsonObject = new JSONObject(json);
                        String appVerName = jsonObject.getString("林区定位");
                        PackageManager packageManager = mContext.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                        String verName = packageInfo.versionName;

                        if (appVerName.equalsIgnoreCase(verName)) {
                            StaticClass.sp = 1;
                        } else {
                            StaticClass.sp = 0;
                        }
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }
                }
            });
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Rebuilds the saved-location markers from Data.List. Each record needs latitude, longitude,
     * title and id. A record that lacks one throws, and the loop ends there, but markers added
     * before it are already in listOverlay, so the next call still removes them.
     */
    private void ShowLocations() {
        try{
            for (int i = 0;i < listOverlay.size(); i++)
            {
                listOverlay.get(i).remove();
            }

            // A fresh list is needed because the old overlays were removed from the map just
            // above.
            listOverlay = new ArrayList<Overlay>();

            JSONArray list = Data.List();
            for(int i = 0;i < list.length(); i++){
                // Stored coordinates are raw fix values, so they are converted with GpsToBaidu
                // before placing.
                LatLng point = StaticClass.GpsToBaidu(new LatLng(list.getJSONObject(i).getDouble("latitude"),list.getJSONObject(i).getDouble("longitude")));
                MarkerOptions options = new MarkerOptions();
                options.position(point);
                Bitmap icon = GetBitmap(list.getJSONObject(i).getString("title"));
                options.icon(BitmapDescriptorFactory.fromBitmap(icon));
                // An anchor beyond 1 on both axes sets the point past the label's bottom-right
                // corner, so the label is drawn up and to the left of the saved spot.
                options.anchor(1.5f,1.5f);
                Bundle bundle = new Bundle();
                // ShowAdd stores id as a number; getString returns it as text so it fits in the
                // bundle.
                bundle.putString("id", list.getJSONObject(i).getString("id"));
                options.extraInfo(bundle);
                listOverlay.add(map.addOverlay(options));
            }
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Renders the location-label layout, with the given title, to a bitmap for use as a marker
     * icon.
     */
    private Bitmap GetBitmap(String title){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_location, null);
        TextView txt_title = view.findViewById(R.id.txt_title);
        txt_title.setText(title);
        view.setDrawingCacheEnabled(true);
        // The view is never attached to a window, so it has to be measured and laid out by hand;
        // otherwise it has zero size and the drawing cache has nothing in it. UNSPECIFIED lets the
        // text take its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * Shows the save dialog for the given coordinates. They are captured when the dialog opens, so
     * a fix that arrives while the user types does not move the saved point.
     */
    private void ShowAdd(final double latitude,final double longitude) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);
            TextView txt_title = view.findViewById(R.id.txt_title);
            final EditText edt_title = view.findViewById(R.id.edt_title);
            final EditText edt_content = view.findViewById(R.id.edt_content);
            txt_title.setText("保存位置");
            // The default title is a timestamp name, so the field is never empty unless the user
            // clears it.
            edt_title.setText("位置_"+Times.getFormatTimes("yyyyMMddHHmmss"));
            builder.setView(view);
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try{

                        String title = edt_title.getText().toString();
                        String content = edt_content.getText().toString();
                        // An empty title is refused with a toast, and nothing is written to Data.
                        if(title.equalsIgnoreCase("")){
                            Toast("位置名称不能为空");
                            return;
                        }else{
                            JSONObject object = new JSONObject();
                            // The id is the save time in milliseconds, and a date string is stored
                            // next to it.
                            object.put("id",System.currentTimeMillis());
                            object.put("title",title);
                            object.put("content",content);
                            object.put("latitude",latitude);
                            object.put("longitude",longitude);
                            object.put("date",Times.getFormatTimes("yyyy-MM-dd HH:mm:ss"));
                            Data.Add(object);
                            // After the record is added, Net is set up with 1 and the markers are
                            // redrawn so the new point shows at once.
                            Net.Ini(1);
                            ShowLocations();
                            Toast("保存完成");
                            return;
                        }
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Checks only the GPS provider. If it is off, the user is sent to the system location settings
     * with request code 0, and the result comes back in onActivityResult.
     */
    private void openGPSSettings() {
        try{
            LocationManager alm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (alm .isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                Alert("GPS模块正常");
                return ;
            }

            Alert(" 请开启GPS！ ");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent,0);

        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Handles any returning activity result, including the settings screen opened by
     * openGPSSettings; the request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //GPS设置项回调
        if(resultCode == RESULT_CANCELED) {
            // A settings screen left with Back returns RESULT_CANCELED. Location setup is retried
            // then.
            try{
                getLocation();
            }catch(Exception e){
                Logs.addLog(tag,e);
            }
        }
    }

    /**
     * Picks the best enabled provider for a fine, high-power fix and starts updates on it with no
     * minimum time or distance, so every fix is delivered.
     */
    private void getLocation() {
        try{
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria mCriteria = new Criteria();
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            mCriteria.setAltitudeRequired(true);
            mCriteria.setBearingRequired(true);
            mCriteria.setSpeedRequired(true);
            mCriteria.setCostAllowed(true);
            mCriteria.setPowerRequirement(Criteria.POWER_HIGH);
            // Because of the true flag, only enabled providers are considered; with none enabled
            // pProvider is null, the update request below throws, the catch logs it, and no GNSS
            // callback is registered.
            pProvider = mLocationManager.getBestProvider(mCriteria, true);

            // Returns only when fine and coarse permission are both missing; holding just one of
            // them is enough to go on.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Alert(" 请开启定位权限！ ");
                return;
            }
            // Seeds the position from the last known fix before live updates arrive.
            requestLocation();
            mLocationManager.requestLocationUpdates(pProvider,0,0,locationListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A repeated call replaces the earlier callback instead of adding another.
                if (gnssCallback != null) mLocationManager.unregisterGnssStatusCallback(gnssCallback);
                // Checks each satellite status report for at least one BeiDou satellite and shows
                // or hides the indicator to match.
                gnssCallback = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        boolean hasBDS = false;
                        // Stops at the first BeiDou satellite; a report with no satellites counts
                        // as none.
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_BEIDOU) {
                                hasBDS = true;
                                break;
                            }
                        }
                        setBeidou(hasBDS ? 1 : 0);
                    }
                };

                mLocationManager.registerGnssStatusCallback(gnssCallback);
            }
        }catch (Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Given 1, shows the BeiDou indicator blinking; given any other value, hides it.
     */
    private void setBeidou(int status) {
        try{
            if(status == 1){
                img_china.setVisibility(View.VISIBLE);
                // Alpha goes from 1 to 0 in 500 ms, then reverses, and repeats forever, so one
                // full fade out and back in takes one second. Each call with 1 fits a new
                // animation.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);//设置动画持续时间
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                img_china.setAnimation(animation);
            }
            else{
                img_china.setVisibility(View.GONE);
            }
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Pushes the provider's last known fix through updateToNewLocation; a null fix is ignored
     * there. It needs mLocationManager and pProvider, which getLocation sets first.
     */
    private void requestLocation(){
        try{
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Alert(" 请开启定位权限！ ");
                return;
            }
            // When called from onProviderEnabled before getLocation has run, mLocationManager is
            // null; the call throws, and the catch logs it.
            Location location = mLocationManager.getLastKnownLocation(pProvider);
            updateToNewLocation(location);
        }catch(Exception e){
            Logs.addLog(tag,e);
        }

    }

    /**
     * Copies one fix into the shared StaticClass fields and redraws the position marker. It is
     * called for live updates and for last known fixes, and a null fix changes nothing.
     */
    private void updateToNewLocation(Location location) {
        if(location != null){
            try{
                // These writes come before iniMarker because iniMarker reads the position back
                // from StaticClass.
                StaticClass.provider = location.getProvider();
                StaticClass.latitude = location.getLatitude();
                StaticClass.longitude = location.getLongitude();
                StaticClass.locationtime = Times.getFullTimes();
                StaticClass.speed = location.getSpeed();
                StaticClass.accuracy = location.getAccuracy();
                StaticClass.altitude = location.getAltitude();

                iniMarker();
            }catch(Exception e){
                Logs.addLog(tag,e);
            }

        }
    }

    /**
     * Redraws the position marker from StaticClass and the current heading. It is called on each
     * fix and on each accepted heading change, and it centres the camera only while first is still
     * true.
     */
    private void iniMarker() {
        try{
            LatLng point = StaticClass.GpsToBaidu(new LatLng(StaticClass.latitude,StaticClass.longitude));
            // first is cleared only when the map exists, so the centring is tried again on a later
            // call if map was null.
            if(first){
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.zoom(18.0f);
                builder.target(point);
                MapStatusUpdate msuNew = MapStatusUpdateFactory.newMapStatus(builder.build());
                if(map != null){
                    map.animateMapStatus(msuNew);
                    first = false;
                }
            }

            MarkerOptions options = new MarkerOptions();
            options.position(point);
            Bitmap bitmap;
            // Until a heading exists, a plain location icon is used; after that, an arrow is
            // rotated to the heading.
            if(direction == -1){
                bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.mipmap.icon_geo);
            }else{
                bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.mipmap.blue_arrow);
                Matrix matrix = new Matrix();
                // Rotates about the bitmap's centre; positive degrees turn it clockwise, so a
                // heading of 90 turns the arrow from up to right.
                matrix.setRotate(direction, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.anchor(0.5f,0.5f);

            // The new overlay is added before the old one is removed, so the marker never drops
            // off the map between the two.
            Overlay old = null;
            if (markerOverlay != null) {
                old = markerOverlay;
                markerOverlay = null;
            }

            if(map != null){
                markerOverlay = map.addOverlay(options);

                if (old != null) {
                    old.remove();
                }
            }
        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    /**
     * Back shows an exit confirmation instead of closing; the activity finishes only on confirm,
     * and cancelling keeps it open.
     */
    @Override
    public void onBackPressed() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确定要退出吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Listens to the accelerometer and the magnetic field, which the heading calculation needs
     * together, at the normal rate. Events arrive on the main thread, and the listener stays
     * registered until onDestroy.
     */
    private void iniSensors() {
        try{
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null)
                return;
            // The two listeners are registered only when the device reports an orientation sensor;
            // otherwise direction stays -1.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(sensorEventListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(sensorEventListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }catch (Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Starts the offline map. With no city downloaded it asks Geo to download the current city;
     * otherwise it offers to update the cities that are flagged. It then sets the gestures, the
     * controls and a zoom of 18.
     */
    private void iniMap() {
        try{
            mOffline.init(offlineMapListener);
            ArrayList<MKOLUpdateElement> allUpdate = mOffline.getAllUpdateInfo();
            // An empty or null list means no offline city has been downloaded.
            if (allUpdate == null || allUpdate.size() == 0) {
                //未下载过离线地图
                Geo();
            } else {
                // Only cities whose update flag is set are queued for the dialog.
                for (MKOLUpdateElement updateF : allUpdate) {
                    if (updateF.update) {
                        listCityID.add(updateF.cityID);
                    }
                }

                if (listCityID.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("离线地图需要更新");
                    builder.setMessage("离线地图需要更新");
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                for (int cityID : listCityID) {
                                    mOffline.update(cityID);
                                }
                            }catch (Exception e){
                                Logs.addLog(tag,e);
                            }
                        }
                    });
                    builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog asks the user to pick an option; confirming starts
                    // mOffline.update for every queued city.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }
            }

            // Rotation and tilt gestures are off, and scroll and zoom stay on.
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setCompassEnabled(true);
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);

            mMapView.removeViewAt(1);
            mMapView.showScaleControl(true);
            mMapView.showZoomControls(true);

            // The 3 and 20 bound the levels the map allows.
            map.setMaxAndMinZoomLevel(3,20);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(18.0f);
            // Sets only the zoom; the centre stays where the map already is until iniMarker or the
            // my-location button moves it.
            MapStatusUpdate msuNew = MapStatusUpdateFactory.newMapStatus(builder.build());
            if(map != null){
                map.animateMapStatus(msuNew);
            }
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Reverse-geocodes the last fix in StaticClass, sent as WGS84 coordinates, and when that
     * succeeds starts an offline download for the city code returned. Without a fix it sends
     * whatever StaticClass holds.
     */
    private void Geo() {
        try{
            String url = "http://api.map.baidu.com/reverse_geocoding/v3/?ak=YOUR_BAIDU_AK&output=json&coordtype=wgs84ll&location="+StaticClass.latitude+","+StaticClass.longitude;
            new Http().getHttp(url, new HttpCallBack() {
                @Override
                public void work(String json) {
                    try{
                        JSONObject object = new JSONObject(json);
                        String status = object.getString("status");
                        // Only a status of "0" leads on to reading result.cityCode; any other
                        // status does nothing.
                        if(status.equalsIgnoreCase("0")){
                            int cityID = object.getJSONObject("result").getInt("cityCode");
                            mOffline.start(cityID);
                        }
                    }catch(Exception e){
                        Logs.addLog(tag,e);
                    }
                }
            });
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Forwards the resume to the map view and rebuilds the saved markers, so they match Data's
     * current records each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            mMapView.onResume();
            ShowLocations();
            // Location updates stop in onPause and start again here.
            if (mLocationManager!=null && pProvider!=null) mLocationManager.requestLocationUpdates(pProvider,0,0,locationListener);
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Forwards the pause to the map view and stops location updates; the sensor listener and the
     * GNSS callback stay registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            mMapView.onPause();
            if (mLocationManager!=null) mLocationManager.removeUpdates(locationListener);
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Forwards the destroy to the map view, unregisters the sensor listener and ends the whole
     * process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            mMapView.onDestroy();
            sensorManager.unregisterListener(sensorEventListener);
            // If sensorManager is null, the line before throws, the catch logs it, and this exit
            // is skipped.
            System.exit(0);
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
    }
}
