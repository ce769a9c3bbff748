/*
 * Compass calibration screen that registers one listener for the accelerometer and the magnetic
 * field sensor and reacts only to their accuracy changes. High accuracy opens a single dialog
 * whose OK button closes the screen, and any lower level shows a prompt to calibrate. onDestroy
 * unregisters the listener.
 */
package cn.wellevex.forestlocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;

/**
 * 指南针校准，传感器知识点
 */

public class NavCorrectActivity extends BaseActivity {

    String tag = "NavCorrectActivity";
    SensorManager sensorManager;
    /**
     * Used only as a presence check: the two listeners below are registered only when an
     * orientation sensor exists.
     */
    Sensor sensor;
    AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navcorrect);
        mContext = NavCorrectActivity.this;

        try{
            //初始化传感器
            iniSensors();
        }catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }


    private void iniSensors(){
        try{
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager!=null){
                // getDefaultSensor returns null when the device has no such sensor, so sensor
                // stays null and nothing gets registered.
                sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            if (sensor!=null){
                // One listener serves both sensors, so either one reporting an accuracy change
                // reaches onAccuracyChanged.
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);//加速度传感器
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);//磁场传感器
            }
        }catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering by listener alone removes it from every sensor it was registered for.
        if (sensorManager!=null) sensorManager.unregisterListener(sensorEventListener);
        super.onDestroy();
    }

    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Any level below high prompts again every time accuracy changes.
            if (accuracy>=SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
                // Both sensors can report high accuracy; one prompt is enough.
                if (alertDialog!=null && alertDialog.isShowing()) return;
                AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
                builder.setMessage("指南针已校准"); //提示句
                builder.setTitle("提示");  // 标题

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing the activity leads to onDestroy, which removes the sensor
                        // listener.
                        NavCorrectActivity.this.finish();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }else {
                AlertLong("请校准指南针");
            }
        }
    };
}
