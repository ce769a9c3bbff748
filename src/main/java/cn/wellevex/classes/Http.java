/*
 * Fetches a URL with GET and returns the body as a UTF-8 string, either blocking through get or on
 * a new thread through getHttp, which hands the body to the callback on that worker thread.
 */
package cn.wellevex.classes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求，结果交给回调
 */
public class Http {
    private String tag = "Http";

    //子线程请求，失败只记日志，不回调
    public void getHttp(final String url, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.work(get(url));
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }).start();
    }

    //阻塞请求
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 5000 ms for connecting and 5000 ms for reading, so an unreachable host fails within
        // seconds.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
