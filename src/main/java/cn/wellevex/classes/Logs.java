/*
 * Records an exception in logcat and, once mContext is set, appends the time and tag followed by
 * the full stack trace to log.txt in the app's files directory.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 异常日志，写入logcat和files/log.txt
 */
public class Logs {
    public static Context mContext;

    public static void addLog(String tag, Exception ex) {
        Log.e(tag, "", ex);
        if (mContext == null) {
            return;
        }
        try {
            // true opens the file in append mode, keeping earlier entries.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "log.txt"), true));
            writer.println(Times.getFullTimes() + " " + tag);
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e(tag, "", e);
        }
    }
}
