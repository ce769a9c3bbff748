/*
 * Entry screen that decides where the app starts. It creates the shared settings helper and sends
 * the user to PolicyActivity when no policy flag is stored. Otherwise it requests runtime
 * permissions on Android 6.0 and later, then runs a 3-second countdown that opens MainActivity.
 * The permission path goes requestPermission, then the system dialog, then
 * onRequestPermissionsResult, which hands the result to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied. The countdown starts only once every permission in
 * the list is held, and onDestroy cancels it.
 */
package cn.wellevex.forestlocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SettingHelper;
import cn.wellevex.classes.StaticClass;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 入口页面，检测权限，倒计时后进入主页面
 */

public class FirstActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    Context mContext;
    private String tag = "FirstActivity";
    TextView txt_delay;
    MyCountDownTimer mCountDownTimer;
    /**
     * Passed to requestPermissions and compared in onPermissionsGranted; if the two differ, a
     * grant never starts the countdown.
     */
    public int permissionCode =1;//权限请求码
    /**
     * Checked as a whole set: adding a permission here means the countdown waits until that one is
     * granted too.
     */
    String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WAKE_LOCK
    };
    /**
     * Kept once it is built, so only the first denial shows the settings dialog; later denials
     * skip it.
     */
    AlertDialog dialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        mContext = FirstActivity.this;
        // Set before the try block, so the Logs.addLog calls below already have a context.
        Logs.mContext = FirstActivity.this;
        // PolicyActivity stores its flag through this same static helper, so it depends on this
        // screen having created it first.
        StaticClass.settingHelper = new SettingHelper(mContext); //SharedPreferences帮助类
        try {
            //查看是否阅读用户协议
            String policy = StaticClass.settingHelper.getSetting("policy"); //查看是否阅读用户协议
            // A missing or empty value means the policy was never accepted. finish and return stop
            // the rest of onCreate, so no permission request or countdown runs. PolicyActivity
            // writes "1" and reopens this screen.
            if (policy==null || policy.equalsIgnoreCase("")){
                startActivity(new Intent(mContext, PolicyActivity.class));
                finish();
                return;
            }

            txt_delay = findViewById(R.id.txt_delay);

            // From API 21, content is laid out under a transparent status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //设置透明状态栏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            // Below M, permissions are granted at install time, so the countdown starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android6.0
                requestPermission();
            } else {
                //开始倒计时
                jump();
            }
        } catch (Exception e) {
            Logs.addLog(tag,e);
        }
    }

    private void jump(){
        try{
            // 3000 ms in total with a tick every 1000 ms; onTick updates txt_delay and onFinish
            // calls go().
            mCountDownTimer = new MyCountDownTimer(3000, 1000);
            mCountDownTimer.start();
        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    private void go(){
        try{
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            // Finishing removes this entry screen, so Back from MainActivity does not return to
            // it.
            finish();
        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    //用户权限处理,
    // 如果全部获取, 则直接过.
    // 如果权限缺失, 则提示Dialog.
    //Android6.0申请权限
    public void requestPermission() {
        try{
            // True only when every listed permission is already held, which skips the system
            // dialog.
            if (EasyPermissions.hasPermissions(this, permissions)) {
                // 已经申请过权限，开始倒计时
                jump();
            } else {
                // 没有申请过权限，现在去申请
                /**
                 *@param host Context对象
                 *@param rationale  权限弹窗上的提示语。
                 *@param requestCode 请求权限的唯一标识码
                 *@param perms 一系列权限
                 */
                EasyPermissions.requestPermissions(this, "应用需要进行权限授权", permissionCode, permissions);
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            //下面这一句一定要写，把申请结果交给EasyPermissions框架进行处理，否则回调不走。
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        try {
            //requestCode是权限对应的唯一标识码
            // Called for the granted part even when others were denied; only a full grant goes on.
            if (requestCode ==permissionCode && EasyPermissions.hasPermissions(this, permissions)) {
                //开始倒计时
                jump();
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        try{
            // Cancel does nothing, so the user stays on this screen with no countdown running
            // until the permissions change.
            if (dialog==null) {
                //直接显示缺少权限的弹出框.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("当前应用缺少权限,请去设置界面打开\n打开之后按两次返回键可回到该应用");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens this app's page in the system settings. The user must come
                            // back by hand, as the dialog title says.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Logs.addLog(tag, e);
                        }
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Back during the countdown must not open MainActivity later.
        if (mCountDownTimer!=null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks can reach go(), txt_delay and tag of the enclosing activity.
     */
    class MyCountDownTimer extends CountDownTimer
    {
        public MyCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish()
        {
            go();
        }
        @Override
        public void onTick(long millisUntilFinished)
        {
            try{
            // Integer division truncates: 2999 ms left shows as "2s".
            txt_delay.setText(millisUntilFinished/1000+"s");}catch (Exception ex){Logs.addLog(tag,ex);}
        }
    }
}
