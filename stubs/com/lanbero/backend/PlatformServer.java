// Stand-in for the game platform's servers, for the example host and the tests (see the class comment).
package com.lanbero.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game platform's servers (login, user center, anti-addiction, log, pay, push,
 * share and translation services). It is not the platform's code: a plain, small HTTP server
 * (JDK com.sun.net.httpserver) on a free loopback port, for the example host and the tests.
 * With the JVM property gamesdk.host set to baseUrl() every SDK host points here; every path is
 * distinct, so it dispatches by path. Answers are {"meta":{"errCode":0,"message":"ok"},"data":..}
 * computed from each request; an unknown path gets HTTP 404.
 * <p>
 * API: {@code PlatformServer s = PlatformServer.start(); s.baseUrl();} and the read-only
 * lookups below (requests, logEventNames, uniqueIdOf, ageOf, birthdayOf, playSeconds,
 * purchaseTokens).
 * <p>
 * Bodies: JSON, or JSON coded with Base64 once or twice (login bodies). A URL with a "sign" query
 * (Utils.signUrl) is checked: sign = md5 hex of "k1=v1&...&timestamp=ts" over the body's
 * primitive values, keys sorted, "loginInfo" left out; a mismatch answers 10001 "sign error".
 * Other errors: 10002 (a required field missing or invalid), 10004 (unsupported pay type).
 * <ul>
 * <li>login: a user per (tp, deviceId), made on first sight (isNewUser true then); each login sets
 * a new timestamp (seconds); data {combUser, combSdkInfo}.</li>
 * <li>login check: true when the body's timestamp is that of the user named by loginInfo's
 * uniqueId (or found by androidId).</li>
 * <li>age record: keeps the age of uniqueId. Real-name authentication: name (or realName) and a
 * valid 18-character id number (idCard or idNumber, check digit included) give realName true and
 * the birthday yyyy-MM-dd from the id.</li>
 * <li>ping: delay 60 s; each ping counts 60 s of play for uniqueId; once 180 s are counted, a user
 * who is not a real-name adult gets an alertInfo instead.</li>
 * <li>logs batch keeps each log (data "success"); promptly answers "success"; pay config: the pay
 * types; pay order: an order id, goods picked from the game's goods by the game's order id; goods:
 * product id to game names; purchase verify keeps the purchase token; install source checks the
 * referrer; push template, share schemes (images served under /comb-share/res/) and translation
 * ("[target] text") are built from the request.</li>
 * </ul>
 */
public final class PlatformServer {

    private static final int DELAY = 60;
    private static final int PLAY_LIMIT = 180;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String SHARE_RES = "/comb-share/res/";
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAA"
            + "fFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static final class User {
        String uniqueId;
        String channel;
        String androidId;
        String birthday;
        long timestamp;
        boolean realName;
        Integer age;
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Integer> played = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private int orders;
    private final Map<String, String> purchases = new LinkedHashMap<>();

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of this machine's loopback address. */
    public static PlatformServer start() {
        try {
            return new PlatformServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For example "http://localhost:43210"; the value for the property gamesdk.host. */
    public String baseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    /** The decoded JSON of each request received on path (GET: its query), oldest first. */
    public synchronized List<String> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Logs received by the batch upload. */
    public synchronized List<String> logEventNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject log : logs) {
            names.add(str(log, "eventName"));
        }
        return names;
    }

    /** The uniqueId of the user that a login of loginType (tp) on deviceId made, else null. */
    public synchronized String uniqueIdOf(String deviceId, String loginType) {
        User u = users.get(loginType + "|" + deviceId);
        return u == null ? null : u.uniqueId;
    }

    public synchronized Integer ageOf(String uniqueId) {
        User u = usersById.get(uniqueId);
        return u == null ? null : u.age;
    }

    /** The birthday a real-name authentication gave, else null. */
    public synchronized String birthdayOf(String uniqueId) {
        User u = usersById.get(uniqueId);
        return u == null ? null : u.birthday;
    }

    public synchronized int playSeconds(String uniqueId) {
        return played.getOrDefault(uniqueId, 0);
    }

    public synchronized List<String> purchaseTokens() {
        return new ArrayList<>(purchases.keySet());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            JsonObject answer = null;
            if (path.startsWith(SHARE_RES) && path.endsWith(".png")) {
                record(path, path);
                type = "image/png";
                out = PNG;
            } else {
                synchronized (this) {
                    answer = answer(path, ex.getRequestMethod(), raw, query);
                }
                if (answer == null) {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                }
                out = (answer == null ? "not found: " + path : answer.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, String method, String raw, Map<String, String> query) {
        JsonObject in = new JsonObject();
        if ("GET".equals(method)) {
            query.forEach(in::addProperty);
            record(path, in.toString());
        } else {
            JsonObject body = raw.trim().isEmpty() ? new JsonObject() : decode(raw);
            record(path, body == null ? raw : body.toString());
            if (body == null) {
                return err(10002, "bad body");
            }
            if (query.containsKey("sign") && !signOk(body, query)) {
                return err(10001, "sign error");
            }
            in = body;
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!in.has(q.getKey())) {
                    in.addProperty(q.getKey(), q.getValue());
                }
            }
        }
        switch (path) {
            case "/comb-login-server/api/v1/login":
                return login(in);
            case "/comb-login-server/api/v1/login/check":
                return loginCheck(in);
            case "/ucenter-app-server/api/vcomb/user/verify/record": {
                User u = usersById.get(str(in, "uniqueId"));
                if (u != null && in.has("age")) {
                    u.age = in.get("age").getAsInt();
                }
                return ok(u != null);
            }
            case "/anti_addiction-server/api/v1/comb/authentication":
                return authenticate(in);
            case "/anti_addiction-server/api/v1/comb/ping":
                return ping(in);
            case "/wxlog/api/v1/log/app/batch": {
                if (!in.has("logs") || !in.get("logs").isJsonArray()) {
                    return err(10002, "logs missing");
                }
                for (JsonElement log : in.getAsJsonArray("logs")) {
                    if (log.isJsonObject()) {
                        logs.add(log.getAsJsonObject());
                    }
                }
                return ok("success");
            }
            case "/wxlog/api/v1/log/app/promptly":
                return ok("success");
            case "/comb-pay-server/api/v1/pay/config": {
                String pkg = String.valueOf(str(in, "packageName")).toLowerCase();
                return ok(Arrays.asList(pkg.contains("onestore") ? "oneStorePay" : "googlePay"));
            }
            case "/comb-pay-server/api/v1/order/pay/app":
                return payOrder(in);
            case "/comb-pay-server/api/v1/goods/multi":
                return ok(goods(str(in, "gameId")));
            case "/comb-pay-server/api/v1/order/google/verify":
                return verifyPurchase(in);
            case "/ucenter-app-server/api/vcomb/user/install/source": {
                if (blank(str(in, "data"))) {
                    return err(10002, "data missing");
                }
                return ok("success");
            }
            case "/push-server/api/v1/template": {
                String id = str(in, "templateId");
                if (blank(id)) {
                    return err(10002, "templateId missing");
                }
                return ok(map("templateId", id, "title", "Template " + id, "content", "Message of template " + id));
            }
            case "/comb-share/server/v1/scheme":
                return shareSchemes(in);
            case "/sapi/v1/translate": {
                String text = str(in, "text");
                if (blank(text)) {
                    return err(10002, "text missing");
                }
                String target = blank(str(in, "target")) ? "en" : str(in, "target");
                return ok("[" + target + "] " + text);
            }
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject in) {
        String deviceId = str(in, "deviceId");
        if (blank(deviceId)) {
            return err(10002, "deviceId missing");
        }
        String tp = blank(str(in, "tp")) ? "app-visitor" : str(in, "tp");
        User u = users.get(tp + "|" + deviceId);
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.uniqueId = String.valueOf(100001 + usersById.size());
            u.channel = str(in, "channel");
            users.put(tp + "|" + deviceId, u);
            usersById.put(u.uniqueId, u);
        }
        u.androidId = str(in, "androidId");
        // A new session each login, so an older cached user no longer passes the login check.
        u.timestamp = Math.max(System.currentTimeMillis() / 1000, u.timestamp + 1);
        Map<String, Object> user = map("uniqueId", u.uniqueId, "nickName",
                ("app-visitor".equals(tp) ? "Guest" : tp) + "-" + u.uniqueId,
                "token", md5(u.uniqueId + ":" + u.timestamp), "timestamp", u.timestamp);
        Map<String, Object> sdkInfo = map("uniqueId", u.uniqueId, "isNewUser", isNew, "loginTp", tp,
                "originalChannel", u.channel, "realName", u.realName, "birthday", u.birthday);
        return ok(map("combUser", user, "combSdkInfo", sdkInfo));
    }

    private JsonObject loginCheck(JsonObject in) {
        if (!in.has("timestamp")) {
            return ok(false);
        }
        long ts = in.get("timestamp").getAsBigDecimal().longValue();
        User u = null;
        JsonObject info = obj(in, "loginInfo");
        for (String key : new String[]{"combSdkInfo", "combUser", "envCombSdkInfo"}) {
            JsonObject o = info == null ? null : obj(info, key);
            if (u == null && o != null) {
                u = usersById.get(str(o, "uniqueId"));
            }
        }
        if (u == null) {
            for (User x : usersById.values()) {
                if (x.androidId != null && x.androidId.equals(str(in, "androidId")) && x.timestamp == ts) {
                    u = x;
                }
            }
        }
        return ok(u != null && u.timestamp == ts);
    }

    private JsonObject authenticate(JsonObject in) {
        String name = blank(str(in, "name")) ? str(in, "realName") : str(in, "name");
        String birthday = idBirthday(blank(str(in, "idCard")) ? str(in, "idNumber") : str(in, "idCard"));
        if (blank(name) || birthday == null) {
            return err(10002, "invalid name or id number");
        }
        User u = usersById.get(str(in, "uniqueId"));
        if (u != null) {
            u.realName = true;
            u.birthday = birthday;
        }
        return ok(map("realName", true, "birthday", birthday));
    }

    private JsonObject ping(JsonObject in) {
        String uid = str(in, "uniqueId");
        if (blank(uid)) {
            return err(10002, "uniqueId missing");
        }
        int seconds = played.getOrDefault(uid, 0);
        if (seconds >= PLAY_LIMIT && !adult(usersById.get(uid), in)) {
            return ok(map("delay", DELAY, "alertInfo", map("title", "Play time limit",
                    "content", "You have played " + seconds / 60 + " minutes; the limit is " + PLAY_LIMIT / 60
                            + " minutes without real-name authentication as an adult.")));
        }
        played.put(uid, seconds + DELAY);
        return ok(map("delay", DELAY));
    }

    private JsonObject payOrder(JsonObject in) {
        String platType = str(in, "platType");
        String gameOrderId = str(in, "orderId");
        if (blank(gameOrderId)) {
            return err(10002, "orderId missing");
        }
        if (!"googlePay".equals(platType) && !"oneStorePay".equals(platType)) {
            return err(10004, "unsupported platType " + platType);
        }
        List<String> ids = new ArrayList<>(goods(str(in, "gameId")).keySet());
        String goodsId = ids.get(Math.floorMod(gameOrderId.hashCode(), ids.size()));
        String uid = str(in, "uniqueId");
        String orderId = "SO" + (100001 + orders++);
        Map<String, Object> data = map("orderId", orderId, "platType", platType);
        if ("googlePay".equals(platType)) {
            data.put("googlePayInfo", map("goodsID", goodsId, "goodsType", "inapp", "attach", orderId));
        } else {
            data.put("oneStorePayInfo", map("productId", goodsId, "developLoader", orderId,
                    "productName", goodsId, "userId", uid));
        }
        return ok(data);
    }

    private JsonObject verifyPurchase(JsonObject in) {
        JsonObject message = obj(in, "message");
        String coded = message == null ? null : str(message, "data");
        JsonObject notice = coded == null ? null : decode(coded);
        JsonObject product = notice == null ? null : obj(notice, "oneTimeProductNotification");
        String token = product == null ? null : str(product, "purchaseToken");
        if (blank(token)) {
            return err(10002, "purchase missing");
        }
        purchases.put(token, str(product, "sku"));
        return ok("success");
    }

    private JsonObject shareSchemes(JsonObject in) {
        String pkg = str(in, "packageName");
        List<Object> scenes = new ArrayList<>();
        if (in.has("shareSceneTypes") && in.get("shareSceneTypes").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("shareSceneTypes")) {
                scenes.add(e.getAsInt());
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String type : new String[]{"system", "facebook"}) {
            List<Object> items = new ArrayList<>();
            for (Object scene : scenes) {
                String res = baseUrl() + SHARE_RES + type + "-" + scene;
                items.add(map("shareSceneType", scene, "shareTitle", "Play " + pkg + " with me",
                        "shareLinkUrl", baseUrl() + "/s/" + pkg, "shareImgUrl", res + ".png",
                        "previewUrl", res + "-preview.png", "thumbnailUrl", res + "-thumb.png"));
            }
            data.put(type, items);
        }
        return ok(data);
    }

    /** The game's goods: Play product id to the names the game uses for it. */
    private static Map<String, String[]> goods(String gameId) {
        String g = blank(gameId) ? "game" : gameId;
        Map<String, String[]> goods = new LinkedHashMap<>();
        goods.put(g + ".gem60", new String[]{"gem60"});
        goods.put(g + ".gem300", new String[]{"gem300", "gem300_first"});
        goods.put(g + ".monthcard", new String[]{"monthcard"});
        return goods;
    }

    /** yyyy-MM-dd from an 18-character id number with a valid check digit, else null. */
    private static String idBirthday(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            LocalDate day = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return day.isAfter(LocalDate.now()) ? null : day.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A real-name user of 18 or more, from what the server stored, else from the request. */
    private static boolean adult(User u, JsonObject in) {
        boolean realName = u != null ? u.realName : in.has("isRealName") && in.get("isRealName").getAsBoolean();
        String birthday = u != null ? u.birthday : str(in, "birthday");
        try {
            return realName && Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears() >= 18;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean signOk(JsonObject body, Map<String, String> query) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !"loginInfo".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue().getAsString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("timestamp=").append(query.get("timestamp"));
        return md5(text.toString()).equals(query.get("sign"));
    }

    /** A JSON object, as is or under one or two layers of Base64; null when it is neither. */
    private static JsonObject decode(String raw) {
        String s = raw.trim();
        for (int layer = 0; layer < 3 && !s.isEmpty(); layer++) {
            if (s.startsWith("{")) {
                try {
                    return JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    return null;
                }
            }
            try {
                s = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private void record(String path, String text) {
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(text);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject ok(Object data) {
        return reply(0, "ok", data);
    }

    private JsonObject err(int code, String message) {
        return reply(code, message, null);
    }

    private JsonObject reply(int code, String message, Object data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("errCode", code);
        meta.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("data", gson.toJsonTree(data));
        return answer;
    }
}
