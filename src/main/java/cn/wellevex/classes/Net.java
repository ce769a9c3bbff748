/*
 * Talks to the account server and caches its answer: Ini sends a login with a per-install id and a
 * type and stores the login, vip and supervip flags, which the getters just return. uid() creates
 * that id once and keeps it in settings, so StaticClass.settingHelper must be set first.
 * checkTelBind and checkCode ask the server on the calling thread each time.
 */
package cn.wellevex.classes;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 账号服务器：登录、会员、绑定手机
 */
public class Net {
    private static final String URL = "http://account-host.example/";
    private static String tag = "Net";
    private static boolean login = false;
    private static boolean vip = false;
    private static boolean supervip = false;

    //手机标识，首次生成后保存
    private static String uid() {
        String uid = StaticClass.settingHelper.getSetting("uid");
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            StaticClass.settingHelper.putSetting("uid", uid);
        }
        return uid;
    }

    //登录，等待子线程返回，失败时全部为false
    public static void Ini(final int type) {
        // A UUID holds only hex digits and hyphens, so it goes into the query without encoding.
        final String url = URL + "login?uid=" + uid() + "&type=" + type;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(Http.get(url));
                    login = object.getBoolean("login");
                    vip = object.getBoolean("vip");
                    supervip = object.getBoolean("supervip");
                } catch (Exception ex) {
                    // Any failure, from the network to a missing key, clears all three flags.
                    login = vip = supervip = false;
                    Logs.addLog(tag, ex);
                }
            }
        });
        thread.start();
        try {
            // Ini blocks until the request ends, bounded by Http's two 5000 ms timeouts; if
            // interrupted it returns early and the flags may still hold their old values.
            thread.join();
        } catch (InterruptedException ex) {
            Logs.addLog(tag, ex);
        }
    }

    public static boolean checklogin() {
        return login;
    }

    public static boolean vip() {
        return vip;
    }

    public static boolean supervip() {
        return supervip;
    }

    //是否已绑定手机
    public static boolean checkTelBind() throws Exception {
        return new JSONObject(Http.get(URL + "telbind?uid=" + uid())).getBoolean("bind");
    }

    //检测验证短信，返回""表示绑定成功
    public static String checkCode(String tel, String code) throws Exception {
        String url = URL + "checkcode?uid=" + uid() + "&tel=" + URLEncoder.encode(tel, "UTF-8")
                + "&code=" + URLEncoder.encode(code, "UTF-8");
        return new JSONObject(Http.get(url)).getString("msg");
    }
}
