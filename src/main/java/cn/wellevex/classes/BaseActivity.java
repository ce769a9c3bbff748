/*
 * Activity base that the app's screens extend for short and long toasts, centred toasts, a
 * one-button dialog and a member gate. All four toast methods go through show, which posts to the
 * UI thread, so worker threads may call them; Dialog builds and shows on the calling thread.
 * checkVip only reads the flag that Net.Ini cached and does not ask the server again.
 */
package cn.wellevex.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/**
 * 页面基类，提示框和会员检查
 */
public class BaseActivity extends Activity {
    /**
     * Subclasses assign this in onCreate; it stays null until they do.
     */
    protected Context mContext;

    //提示，可在子线程调用
    public void Toast(String msg) {
        show(msg, android.widget.Toast.LENGTH_SHORT, false);
    }

    public void ToastLong(String msg) {
        show(msg, android.widget.Toast.LENGTH_LONG, false);
    }

    //屏幕中间提示
    public void Alert(String msg) {
        show(msg, android.widget.Toast.LENGTH_SHORT, true);
    }

    public void AlertLong(String msg) {
        show(msg, android.widget.Toast.LENGTH_LONG, true);
    }

    /**
     * center true moves the toast to the middle of the screen with no offset; otherwise the
     * platform's default toast position is kept.
     */
    private void show(final String msg, final int duration, final boolean center) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast toast = android.widget.Toast.makeText(BaseActivity.this, msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }

    //一个按钮的对话框
    public void Dialog(String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //会员检查
    public boolean checkVip() {
        if (Net.vip()) {
            return true;
        }
        Alert("此功能需要开通会员");
        return false;
    }
}
