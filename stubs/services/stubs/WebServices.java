// Stand-in for the web services that the app reaches and that can't be had here: the config
// host, Baidu's reverse geocoding and the account server. It listens on a free loopback port
// and the JVM's http.proxyHost/http.proxyPort point at it, so the app's URLs stay as written;
// the Host header tells the services apart. Membership and SMS arrival are set only by a
// test's own call: by default every user is unpaid and no SMS has arrived.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebServices {
    // city code, name, latitude, longitude
    private static final Object[][] CITIES = {
            {131, "北京", 39.9042, 116.4074}, {289, "上海", 31.2304, 121.4737}, {48, "哈尔滨", 45.8038, 126.5350}};
    private static HttpServer server;
    private static final Map<String, Boolean> members = new ConcurrentHashMap<>();
    private static final Map<String, String> boundTel = new ConcurrentHashMap<>();
    private static final Set<String> smsArrived = ConcurrentHashMap.newKeySet();

    /** Starts the services once, points the JVM's proxy at them and forgets all users and SMS. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", WebServices::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        members.clear();
        boundTel.clear();
        smsArrived.clear();
    }

    /** A test's own call: uid becomes a member, a permanent one when permanent is true. */
    public static void makeMember(String uid, boolean permanent) {
        members.put(uid, permanent);
    }

    /** A test's own call: the SMS that the carrier would deliver. */
    public static void deliverSms(String sender, String body) {
        smsArrived.add(sender + "\n" + body);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = null;
        if (host.equals("config-host.example") && path.equals("/config.json")) {
            body = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
        } else if (host.equals("api.map.baidu.com") && path.equals("/reverse_geocoding/v3/")) {
            body = geocode(query.get("location"));
        } else if (host.equals("account-host.example")) {
            body = account(path, query);
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String geocode(String location) {
        double lat, lng;
        try {
            String[] parts = location.split(",");
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            return "{\"status\":2,\"message\":\"location invalid\"}";
        }
        Object[] nearest = CITIES[0];
        for (Object[] city : CITIES) {
            if (distance(city, lat, lng) < distance(nearest, lat, lng)) {
                nearest = city;
            }
        }
        return "{\"status\":0,\"result\":{\"cityCode\":" + nearest[0]
                + ",\"addressComponent\":{\"city\":\"" + nearest[1] + "\"}}}";
    }

    private static double distance(Object[] city, double lat, double lng) {
        return Math.hypot((Double) city[2] - lat, (Double) city[3] - lng);
    }

    private static String account(String path, Map<String, String> query) {
        String uid = query.get("uid");
        if (uid == null) {
            return null;
        }
        switch (path) {
            case "/login":
                Boolean permanent = members.get(uid);
                return "{\"login\":true,\"vip\":" + (permanent != null) + ",\"supervip\":" + Boolean.TRUE.equals(permanent) + "}";
            case "/telbind":
                return "{\"bind\":" + boundTel.containsKey(uid) + "}";
            case "/checkcode":
                if (smsArrived.contains(query.get("tel") + "\n" + query.get("code"))) {
                    boundTel.put(uid, query.get("tel"));
                    return "{\"msg\":\"\"}";
                }
                return "{\"msg\":\"未收到验证短信\"}";
            default:
                return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
