package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stub backend of the app: one HTTPS server on 127.0.0.1:443 for every API host and for the photo
 * bucket (photo-bucket.example, told apart by the Host header).
 * <p>
 * Start: {@code java -cp <classes>:<gson.jar> stub.StubServer <keystore.p12> <catalogue.json>}
 * (PKCS12, password "changeit"). Prints "stub server ready" once listening, then one line per request.
 * <p>
 * Stub-only endpoints: POST /stub/setting {"version":n, "orderExpireMinutes":m, "versionCode":c} (c: the
 * code checkVersion answers, 200 unless set, e.g. 1004 for a login that is no longer valid) and the payment
 * provider's callback POST /api/pay/notify {"orderId":...}.
 */
public class StubServer {

    static final String BUCKET_HOST = "photo-bucket.example";
    static final String BUCKET = "https://" + BUCKET_HOST + "/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject cat;
    final Store store = new Store();
    final Map<String, BufferedImage> clothesImages = new HashMap<>();
    volatile int version;
    volatile int orderExpireMinutes = 30;
    volatile int versionCode = 200;

    StubServer(JsonObject cat) {
        this.cat = cat;
        this.version = cat.getAsJsonObject("version").get("version").getAsInt();
        for (JsonElement e : cat.getAsJsonArray("clothes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject st = c.getAsJsonObject("style");
            BufferedImage img = Photos.clothes(s(st, "suit"), s(st, "shirt"), s(st, "tie"), s(st, "collar"));
            clothesImages.put(s(c, "id"), img);
            store.files.put("clothes/" + s(c, "id") + ".png", Photos.png(img));
        }
        store.files.put("avatar/default.png", Photos.png(Photos.avatar()));
        store.files.put("app/update.apk", Photos.apk());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: stub.StubServer <keystore.p12> <catalogue.json>");
            System.exit(2);
        }
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject();
        StubServer stub = new StubServer(cat);

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub server ready");
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String result;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(method)) {
                result = serveFile(ex, host, path);
            } else {
                JsonObject req = parseBody(body);
                JsonObject resp;
                try {
                    resp = route(path, req, ex.getRequestHeaders().getFirst("Authorization"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    resp = env(500, "服务器内部错误", new JsonPrimitive(""));
                }
                byte[] out = GSON.toJson(resp).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
                result = "200 code=" + resp.get("code").getAsInt();
            }
        } catch (IOException | RuntimeException e) {
            result = "failed: " + e;
        } finally {
            ex.close();
        }
        System.out.println(method + " " + host + path + " -> " + result);
    }

    private String serveFile(HttpExchange ex, String host, String path) throws IOException {
        byte[] data = BUCKET_HOST.equals(host) && path.length() > 1 ? store.files.get(path.substring(1)) : null;
        if (data == null) {
            byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, msg.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(msg);
            }
            return "404";
        }
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        return "200 " + data.length + " bytes";
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static JsonObject parseBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // the empty string (getAllParam) and anything else that is not an object
        }
        return new JsonObject();
    }

    JsonObject route(String path, JsonObject req, String auth) {
        switch (path) {
            // guest endpoints
            case "/api/guest/autoLogin": return autoLogin(req);
            case "/api/sendSms": return sendSms(req);
            case "/api/guest/login": return login(req);
            case "/api/guest/getAllParam": return ok(cat.getAsJsonArray("params").deepCopy());
            case "/api/guest/checkVersion": return checkVersion(req);
            case "/api/guest/queryProfessionTypeList": return ok(categories());
            case "/api/guest/queryProfessionListByTypeId": return specsByType(s(req, "id"));
            case "/api/guest/getProfessionById": return specById(s(req, "id"));
            case "/api/guest/queryProfessionListByName": return searchSpecs(s(req, "name"));
            case "/api/guest/queryProfessionBgColor": return specColors(s(req, "id"));
            case "/api/guest/queryBgColorList": return ok(colors(null));
            case "/api/guest/queryClothesConfigTypeList": return clothes(s(req, "sex"));
            case "/api/guest/getPackageList": return ok(packages(i(req, "packType", -1)));
            case "/api/pay/notify": return notifyPaid(s(req, "orderId"));
            case "/stub/setting": return setting(req);
            default: break;
        }
        boolean needsUser = path.startsWith("/api/user/") || path.equals("/api/logoutInfo")
                || path.equals("/api/pay/createOrder") || path.equals("/api/pay/sendBuy");
        if (!needsUser) {
            return env(404, "接口不存在", new JsonPrimitive(""));
        }
        Store.User user;
        synchronized (store) {
            user = store.userOf(auth);
        }
        if (user == null) {
            return env(405, "token已过期，请重新登录", new JsonPrimitive(""));
        }
        switch (path) {
            case "/api/logoutInfo": return logoutInfo(user);
            case "/api/user/getUserPackage": return userPackage(user);
            case "/api/user/submitBeforePackage": return submitBeforePackage(user);
            case "/api/user/photoMake": return photoMake(user, req);
            case "/api/user/customPhotoMake": return customPhotoMake(user, req);
            case "/api/user/generate": return regenerate(req, null, false);
            case "/api/user/changeClothes": return regenerate(req, s(req, "clothes_id"), true);
            case "/api/user/smallCustom": return smallCustom(req);
            case "/api/pay/createOrder": return createOrder(user, req);
            case "/api/pay/sendBuy": return sendBuy(user, req);
            case "/api/user/myOrdersList": return ordersList(user);
            case "/api/user/orderDetail": return orderDetail(user, s(req, "orderId"));
            case "/api/user/orderInfoV2": return orderInfoV2(user, s(req, "orderId"));
            case "/api/user/orderInfoV3": return orderInfoV3(user, s(req, "orderId"));
            default: return env(404, "接口不存在", new JsonPrimitive(""));
        }
    }

    // ---------------------------------------------------------------- envelope and JSON helpers

    static JsonObject env(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("count", data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0);
        o.add("data", data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return env(200, "操作成功", data);
    }

    static JsonObject fail(String message) {
        return env(400, message, new JsonPrimitive(""));
    }

    static String s(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k, int def) {
        String v = s(o, k);
        if (v == null) return def;
        try {
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject copyWithout(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) {
            c.remove(d);
        }
        return c;
    }

    private JsonObject find(String array, String id) {
        if (id == null) return null;
        for (JsonElement e : cat.getAsJsonArray(array)) {
            if (id.equals(s(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogue endpoints

    JsonObject checkVersion(JsonObject req) {
        JsonObject v = cat.getAsJsonObject("version").deepCopy();
        if (versionCode != 200) {
            return env(versionCode, "登录失效", new JsonObject());
        }
        v.addProperty("version", version);
        if (s(req, "qudaoCode") != null) {
            v.addProperty("qudaoCode", s(req, "qudaoCode"));
        }
        return ok(v);
    }

    JsonArray categories() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        list.sort((a, b) -> i(a, "sortNo", 0) - i(b, "sortNo", 0));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** A spec in the HomeListBean.DataBean shape. */
    JsonObject specJson(JsonObject spec) {
        JsonObject o = copyWithout(spec, "typeIds", "colorIds");
        if (!o.has("isShow")) o.addProperty("isShow", 1);
        if (!o.has("createTime")) o.addProperty("createTime", "2021-03-01 10:00:00");
        if (!o.has("updateTime")) o.addProperty("updateTime", "2021-03-01 10:00:00");
        return o;
    }

    JsonObject specsByType(String typeId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("specs")) {
            JsonObject sp = e.getAsJsonObject();
            for (JsonElement t : sp.getAsJsonArray("typeIds")) {
                if (t.getAsString().equals(typeId)) {
                    out.add(specJson(sp));
                }
            }
        }
        return ok(out);
    }

    JsonObject specById(String id) {
        JsonObject sp = find("specs", id);
        return sp == null ? fail("证件规格不存在") : ok(specJson(sp));
    }

    JsonObject searchSpecs(String name) {
        String q = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("specs")) {
            JsonObject sp = e.getAsJsonObject();
            if (!s(sp, "name").toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            JsonObject o = specJson(sp);
            JsonArray cols = colors(sp);
            StringBuilder desc = new StringBuilder();
            for (JsonElement c : cols) {
                desc.append(desc.length() == 0 ? "" : "/").append(s(c.getAsJsonObject(), "colorDesc"));
            }
            o.addProperty("bgColor", desc.toString());
            o.add("bgColorList", cols);
            out.add(o);
        }
        return ok(out);
    }

    /** The colours of a spec (all colours when spec is null). */
    JsonArray colors(JsonObject spec) {
        JsonArray out = new JsonArray();
        if (spec == null || !spec.has("colorIds")) {
            for (JsonElement e : cat.getAsJsonArray("colors")) {
                out.add(e.deepCopy());
            }
            return out;
        }
        for (JsonElement id : spec.getAsJsonArray("colorIds")) {
            JsonObject c = find("colors", id.getAsString());
            if (c != null) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    JsonObject specColors(String id) {
        return ok(colors(find("specs", id)));
    }

    JsonObject clothes(String sex) {
        String want = sex == null || sex.isEmpty() ? "female" : sex;
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("clothes")) {
            JsonObject c = e.getAsJsonObject();
            if (!want.equals(s(c, "sex"))) continue;
            JsonObject o = copyWithout(c, "style");
            o.addProperty("clothesUrl", BUCKET + "clothes/" + s(c, "id") + ".png");
            o.addProperty("isShow", 1);
            o.addProperty("remark", "");
            o.addProperty("createTime", "2021-03-01 10:00:00");
            o.addProperty("updateTime", "2021-03-01 10:00:00");
            out.add(o);
        }
        return ok(out);
    }

    /** Packages of a packType (-1: packTypes 1 to 5, the checkout's list). */
    JsonArray packages(int packType) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            int t = i(p, "packType", 0);
            if (packType == -1 ? (t >= 1 && t <= 5) : t == packType) {
                out.add(copyWithout(p, "specIds"));
            }
        }
        return out;
    }

    private JsonObject firstPackage(int packType) {
        JsonArray a = packages(packType);
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    JsonObject setting(JsonObject req) {
        if (req.has("version")) {
            version = i(req, "version", version);
        }
        if (req.has("orderExpireMinutes")) {
            orderExpireMinutes = i(req, "orderExpireMinutes", orderExpireMinutes);
        }
        if (req.has("versionCode")) {
            versionCode = i(req, "versionCode", versionCode);
        }
        JsonObject d = new JsonObject();
        d.addProperty("version", version);
        d.addProperty("orderExpireMinutes", orderExpireMinutes);
        return ok(d);
    }

    // ---------------------------------------------------------------- users

    private JsonObject userJson(Store.User u, String token) {
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("token", token);
        d.addProperty("loginToken", token);
        d.addProperty("nickName", u.nickName);
        d.addProperty("name", u.nickName);
        d.addProperty("phone", u.phone == null ? "" : u.phone);
        d.addProperty("headImgUrl", u.headImgUrl);
        d.addProperty("isAuth", "0");
        d.addProperty("productCode", u.productCode);
        d.addProperty("qudaoCode", u.qudaoCode);
        d.addProperty("createTime", Store.time(u.created));
        d.addProperty("lastLoginTime", Store.time(System.currentTimeMillis()));
        return d;
    }

    private Store.User newUser(JsonObject req) {
        Store.User u = new Store.User();
        u.id = store.newUserId();
        u.created = System.currentTimeMillis();
        u.headImgUrl = BUCKET + "avatar/default.png";
        u.productCode = s(req, "productCode") == null ? "meiyan" : s(req, "productCode");
        u.qudaoCode = s(req, "qudaoCode") == null ? "" : s(req, "qudaoCode");
        store.users.put(u.id, u);
        return u;
    }

    JsonObject autoLogin(JsonObject req) {
        String guestId = s(req, "id");
        if (guestId == null || guestId.isEmpty()) {
            guestId = s(req, "androidId") != null && !s(req, "androidId").isEmpty() ? s(req, "androidId") : s(req, "imei");
        }
        if (guestId == null || guestId.isEmpty()) {
            return fail("缺少设备标识");
        }
        synchronized (store) {
            Store.User u = store.byGuestId.get(guestId);
            if (u == null) {
                u = newUser(req);
                u.guestId = guestId;
                u.nickName = "游客" + u.id;
                store.byGuestId.put(guestId, u);
            }
            return env(200, "登录成功", userJson(u, store.newToken(u)));
        }
    }

    JsonObject sendSms(JsonObject req) {
        String phone = s(req, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String code = store.digits(6);
        synchronized (store) {
            store.smsCodes.put(phone, code);
        }
        System.out.println("SMS code for " + phone + ": " + code);
        return env(200, "验证码已发送", new JsonPrimitive(""));
    }

    JsonObject login(JsonObject req) {
        String phone = s(req, "phone");
        String code = s(req, "smsCode");
        synchronized (store) {
            String want = phone == null ? null : store.smsCodes.get(phone);
            if (want == null) {
                return fail("请先获取验证码");
            }
            if (!want.equals(code)) {
                return fail("验证码错误");
            }
            store.smsCodes.remove(phone);
            Store.User u = store.byPhone.get(phone);
            if (u == null) {
                u = newUser(req);
                u.phone = phone;
                u.nickName = "用户" + phone.substring(phone.length() - 4);
                store.byPhone.put(phone, u);
            }
            return env(200, "登录成功", userJson(u, store.newToken(u)));
        }
    }

    JsonObject logoutInfo(Store.User user) {
        synchronized (store) {
            store.remove(user);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userPackage", "");
        return env(200, "账号已注销", d);
    }

    /** The user's package as an object, or "" when there is none left. */
    private JsonElement userPackageJson(Store.User u) {
        Store.UserPkg p = u.pkg;
        if (!Store.valid(p)) {
            return new JsonPrimitive("");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("userId", u.id);
        o.addProperty("packageId", p.packageId);
        o.addProperty("packageName", p.packageName);
        o.addProperty("remark", p.remark);
        o.addProperty("useNum", p.useNum);
        o.addProperty("state", p.state);
        o.addProperty("packType", 1);
        o.addProperty("expireTime", Store.time(p.expire));
        o.addProperty("createTime", Store.time(p.created));
        o.addProperty("updateTime", Store.time(p.updated));
        return o;
    }

    JsonObject userPackage(Store.User user) {
        JsonObject d = new JsonObject();
        JsonObject vip = firstPackage(1);
        if (vip != null) {
            d.add("photoPackageVip", vip);
        }
        synchronized (store) {
            d.add("userPackage", userPackageJson(user));
        }
        return ok(d);
    }

    JsonObject submitBeforePackage(Store.User user) {
        JsonObject d = new JsonObject();
        d.add("packageList", packages(-1));
        d.add("bgColorList", cat.getAsJsonArray("bgColorList").deepCopy());
        synchronized (store) {
            d.add("userPackage", userPackageJson(user));
        }
        return ok(d);
    }

    // ---------------------------------------------------------------- photos

    private Store.Spec spec(JsonObject sp) {
        Store.Spec s = new Store.Spec();
        s.professionId = s(sp, "id");
        s.name = s(sp, "name");
        s.sizeWidth = i(sp, "sizeWidth", 0);
        s.sizeHigh = i(sp, "sizeHigh", 0);
        s.sdWidth = i(sp, "sdWidth", 0);
        s.sdHigh = i(sp, "sdHigh", 0);
        s.sdFileMin = i(sp, "sdFileMin", 0);
        s.sdFileMax = i(sp, "sdFileMax", 0);
        s.sdResolution = i(sp, "sdResolution", 300);
        s.hdWidth = i(sp, "hdWidth", s.sdWidth * 2);
        s.hdHigh = i(sp, "hdHigh", s.sdHigh * 2);
        s.hdResolution = i(sp, "hdResolution", s.sdResolution * 2);
        return s;
    }

    private static byte[] base64(String image) {
        if (image == null) return null;
        String b = image.trim();
        int comma = b.indexOf(',');
        if (b.startsWith("data:") && comma > 0) {
            b = b.substring(comma + 1);
        }
        try {
            return Base64.getMimeDecoder().decode(b);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String put(String name, byte[] data) {
        store.files.put(name, data);
        return BUCKET + name;
    }

    private JsonObject colorOf(String colorId, JsonObject sp) {
        JsonObject c = find("colors", colorId);
        if (c == null) {
            JsonArray cols = colors(sp);
            c = cols.size() > 0 ? cols.get(0).getAsJsonObject() : find("colors", "1");
        }
        return c;
    }

    JsonObject photoMake(Store.User user, JsonObject req) {
        JsonObject sp = find("specs", s(req, "professionId"));
        if (sp == null) {
            return fail("证件规格不存在");
        }
        JsonObject c = colorOf(s(req, "colorId"), sp);
        return make(user, spec(sp), s(req, "image"), s(c, "rgb"), i(c, "gradientType", 0));
    }

    JsonObject customPhotoMake(Store.User user, JsonObject req) {
        Store.Spec s = new Store.Spec();
        s.name = "自定义尺寸";
        s.sdWidth = i(req, "sdWidth", 0);
        s.sdHigh = i(req, "sdHigh", 0);
        s.sdResolution = i(req, "sdResolution", 300);
        if (s.sdResolution <= 0) s.sdResolution = 300;
        s.sdFileMin = i(req, "sdFileMin", 0);
        s.sdFileMax = i(req, "sdFileMax", 0);
        if (s.sdWidth <= 0 || s.sdHigh <= 0 || s.sdWidth > 5000 || s.sdHigh > 5000) {
            return fail("尺寸不正确");
        }
        s.sizeWidth = (int) Math.round(s.sdWidth * 25.4 / s.sdResolution);
        s.sizeHigh = (int) Math.round(s.sdHigh * 25.4 / s.sdResolution);
        s.hdWidth = s.sdWidth * 2;
        s.hdHigh = s.sdHigh * 2;
        s.hdResolution = s.sdResolution * 2;
        JsonObject c = colorOf(s(req, "colorId"), null);
        return make(user, s, s(req, "image"), s(c, "rgb"), i(c, "gradientType", 0));
    }

    private JsonObject make(Store.User user, Store.Spec spec, String image, String rgb, int mode) {
        byte[] bytes = base64(image);
        BufferedImage img = bytes == null ? null : Photos.decode(bytes);
        if (img == null) {
            return fail("图片解析失败，请重新上传");
        }
        Store.Source src = new Store.Source();
        src.id = store.hex(24);
        src.img = img;
        src.url = put("upload/" + src.id + ".jpg", Photos.jpeg(img, 0, 0));
        if (img.getWidth() < spec.sdWidth || img.getHeight() < spec.sdHigh) {
            JsonObject d = new JsonObject();
            d.addProperty("mt_generate_id", "");
            d.addProperty("signle_photo", src.url);
            d.addProperty("typesetting_photo", "");
            d.addProperty("check_fail_msg", "照片尺寸过小（" + img.getWidth() + "x" + img.getHeight()
                    + "像素），请上传不小于" + spec.sdWidth + "x" + spec.sdHigh + "像素的照片");
            return env(200, "照片检测未通过", d);
        }
        int longSide = Math.max(img.getWidth(), img.getHeight());
        if (longSide > 2400) {
            // kept in memory: enough for the largest HD size
            src.img = Photos.scale(img, img.getWidth() * 2400 / longSide, img.getHeight() * 2400 / longSide);
        }
        return ok(photoJson(generate(user.id, src, spec, rgb, mode, null)));
    }

    private static JsonObject photoJson(Store.Photo p) {
        JsonObject d = new JsonObject();
        d.addProperty("mt_generate_id", p.id);
        d.addProperty("signle_photo", p.single);
        d.addProperty("typesetting_photo", p.typeset);
        d.addProperty("check_fail_msg", "");
        return d;
    }

    /** Printed size of a spec's photo in pixels at the sheet's 300 dpi. */
    private static int[] printPixels(Store.Spec s) {
        if (s.sizeWidth > 0 && s.sizeHigh > 0) {
            return new int[]{(int) Math.round(s.sizeWidth / 25.4 * Photos.SHEET_DPI), (int) Math.round(s.sizeHigh / 25.4 * Photos.SHEET_DPI)};
        }
        return new int[]{s.sdWidth * Photos.SHEET_DPI / s.sdResolution, s.sdHigh * Photos.SHEET_DPI / s.sdResolution};
    }

    private BufferedImage renderAt(Store.Source src, int w, int h, String rgb, int mode, String clothesId) {
        Color c = Photos.parseColor(rgb);
        return Photos.render(src.img, w, h, c == null ? Color.WHITE : c, mode, clothesId == null ? null : clothesImages.get(clothesId));
    }

    private Store.Photo generate(String userId, Store.Source src, Store.Spec spec, String rgb, int mode, String clothesId) {
        Store.Photo p = new Store.Photo();
        p.id = store.hex(32);
        p.userId = userId;
        p.src = src;
        p.spec = spec;
        p.rgb = rgb;
        p.mode = mode;
        p.clothesId = clothesId;
        BufferedImage single = renderAt(src, spec.sdWidth, spec.sdHigh, rgb, mode, clothesId);
        p.single = put("photo/" + p.id + ".jpg", Photos.jpeg(single, spec.sdResolution, spec.sdFileMax));
        int[] pp = printPixels(spec);
        p.typeset = put("photo/" + p.id + "_typeset.jpg", Photos.jpeg(Photos.typeset(single, pp[0], pp[1]), Photos.SHEET_DPI, 0));
        store.photos.put(p.id, p);
        return p;
    }

    /** /api/user/generate (new colour) and /api/user/changeClothes (new clothes and colour). */
    JsonObject regenerate(JsonObject req, String clothesId, boolean clothes) {
        Store.Photo base = store.photos.get(String.valueOf(s(req, "mt_generate_id")));
        if (base == null) {
            return fail("照片不存在，请重新制作");
        }
        if (clothes && !clothesImages.containsKey(clothesId)) {
            return fail("服装不存在");
        }
        String rgb = s(req, "back_color");
        if (Photos.parseColor(rgb) == null) {
            rgb = base.rgb;
        }
        int mode = i(req, "back_mode", base.mode);
        return ok(photoJson(generate(base.userId, base.src, base.spec, rgb, mode, clothes ? clothesId : base.clothesId)));
    }

    JsonObject smallCustom(JsonObject req) {
        String url = s(req, "url");
        int w = i(req, "width", 0);
        int h = i(req, "height", 0);
        if (w <= 0 || h <= 0 || w > 5000 || h > 5000) {
            return fail("尺寸不正确");
        }
        byte[] bytes = null;
        if (url != null) {
            String name = URI.create(url.trim()).getPath();
            bytes = name == null || name.length() < 2 ? null : store.files.get(name.substring(1));
        }
        BufferedImage img = bytes == null ? null : Photos.decode(bytes);
        if (img == null) {
            return fail("图片不存在");
        }
        String out = put("small/" + store.hex(24) + ".jpg", Photos.jpeg(Photos.coverScale(img, w, h), 300, 0));
        JsonObject d = new JsonObject();
        d.addProperty("url", out);
        return ok(d);
    }

    // ---------------------------------------------------------------- orders

    private int state(Store.Order o) {
        if (o.state == 1 && System.currentTimeMillis() - o.created >= orderExpireMinutes * 60_000L) {
            o.state = 4;
        }
        return o.state;
    }

    /** Marks an order paid: takes a package use, or grants the VIP package it bought. */
    private void markPaid(Store.Order o) {
        if (o.state == 9) return;
        o.state = 9;
        o.paid = System.currentTimeMillis();
        Store.User u = store.users.get(o.userId);
        if (u == null) return;
        if (o.usesPackage && Store.valid(u.pkg)) {
            u.pkg.useNum--;
            u.pkg.updated = o.paid;
        }
        if (o.packType == 1) {
            JsonObject goods = find("packages", o.goodsId);
            int days = i(goods, "validDays", 365);
            int uses = i(goods, "useNum", 1);
            if (Store.valid(u.pkg)) {
                u.pkg.useNum += uses;
                u.pkg.expire = Math.max(u.pkg.expire, o.paid) + days * 86_400_000L;
                u.pkg.updated = o.paid;
            } else {
                Store.UserPkg p = new Store.UserPkg();
                p.id = store.digits(12);
                p.packageId = o.goodsId;
                p.packageName = o.goodsName;
                p.remark = s(goods, "remark");
                p.useNum = uses;
                p.state = 1;
                p.created = o.paid;
                p.updated = o.paid;
                p.expire = o.paid + days * 86_400_000L;
                u.pkg = p;
            }
        }
    }

    JsonObject createOrder(Store.User user, JsonObject req) {
        JsonObject goods = find("packages", s(req, "goodsId"));
        if (goods == null) {
            return fail("商品不存在");
        }
        Store.Order o = new Store.Order();
        o.userId = user.id;
        o.goodsId = s(goods, "id");
        o.goodsName = s(goods, "name");
        o.goodsAmt = i(goods, "amt", 0);
        o.packType = i(goods, "packType", 2);
        o.amt = i(req, "amt", o.goodsAmt);
        o.created = System.currentTimeMillis();
        if (o.packType == 1) {
            o.name = o.goodsName;
        } else {
            Store.Photo p = store.photos.get(String.valueOf(s(req, "mtGenerateId")));
            if (p == null) {
                return fail("照片不存在，请重新制作");
            }
            o.mtGenerateId = p.id;
            o.professionId = s(req, "professionId");
            o.bgColorId = s(req, "bgColorId");
            o.signlePhoto = s(req, "signlePhoto") == null ? p.single : s(req, "signlePhoto");
            o.typesettingPhoto = s(req, "typesettingPhoto") == null ? p.typeset : s(req, "typesettingPhoto");
            o.isChangeClothes = i(req, "isChangeClothes", 0);
            o.vasAllColor = i(req, "vasAllColor", 0);
            String disc = s(req, "discountId");
            if (disc != null) {
                for (String d : disc.split(",")) {
                    if (!d.trim().isEmpty() && find("packages", d.trim()) != null) {
                        o.discountIds.add(d.trim());
                    }
                }
            }
            o.name = p.spec.professionId == null ? p.spec.name + "（" + p.spec.sdWidth + "x" + p.spec.sdHigh + "px）" : p.spec.name;
            if (p.spec.professionId == null) {
                o.packType = 8; // a custom size is one photo (no HD, typeset or colour sets): saved as a single set
            }
        }
        synchronized (store) {
            o.orderId = store.newOrderId();
            o.usesPackage = o.packType != 1 && Store.valid(user.pkg);
            store.orders.put(o.orderId, o);
            if (o.amt == 0 && o.usesPackage) {
                markPaid(o);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", o.orderId);
        d.addProperty("orderId", o.orderId);
        d.addProperty("orderState", o.state);
        d.addProperty("userId", o.userId);
        d.addProperty("goodsId", o.goodsId);
        d.addProperty("goodsDesc", o.goodsName);
        d.addProperty("amt", o.amt);
        d.addProperty("orignalAmt", o.goodsAmt);
        d.addProperty("professionId", o.professionId);
        d.addProperty("bgColorId", o.bgColorId);
        d.addProperty("mtGenerateId", o.mtGenerateId);
        d.addProperty("isChangeClothes", o.isChangeClothes);
        d.addProperty("vasAllColor", o.vasAllColor);
        d.addProperty("discountId", String.join(",", o.discountIds));
        d.addProperty("orderType", String.valueOf(o.packType));
        d.addProperty("count", 1);
        d.addProperty("createTime", Store.time(o.created));
        d.addProperty("updateTime", Store.time(o.created));
        d.addProperty("exprireTime", Store.time(o.created + orderExpireMinutes * 60_000L));
        return env(200, o.state == 9 ? "套餐抵扣成功" : "下单成功", d);
    }

    private Store.Order ownOrder(Store.User user, String orderId) {
        Store.Order o = orderId == null ? null : store.orders.get(orderId);
        return o != null && o.userId.equals(user.id) ? o : null;
    }

    JsonObject sendBuy(Store.User user, JsonObject req) {
        String channel = s(req, "payChannel");
        Store.Order o;
        int st;
        synchronized (store) {
            o = ownOrder(user, s(req, "orderId"));
            if (o == null) {
                return fail("订单不存在");
            }
            st = state(o);
        }
        if (st == 9) return fail("订单已支付");
        if (st == 4) return fail("订单已过期，请重新下单");
        long now = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.addProperty("code", "SUCCESS");
        if ("WECHAT".equals(channel)) {
            String appid = "wx5f3c9a1d7b2e8c40";
            String partnerid = "1602345678";
            // WeChat Pay issues the prepay id from its unified-order API. This stub makes one
            // locally from the clock and random hex instead, so the id names no order that WeChat
            // Pay knows of.
            String prepayid = "wx" + Store.time(now).replaceAll("\\D", "").substring(6) + store.hex(20);
            String noncestr = store.hex(32);
            String timestamp = String.valueOf(now / 1000);
            String signSrc = "appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + partnerid
                    + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=stubkey";
            d.addProperty("appid", appid);
            d.addProperty("partnerid", partnerid);
            d.addProperty("prepayid", prepayid);
            d.addProperty("package", "Sign=WXPay");
            d.addProperty("noncestr", noncestr);
            d.addProperty("timestamp", timestamp);
            d.addProperty("sign", digest("MD5", signSrc).toUpperCase(Locale.ROOT));
            d.addProperty("orderId", o.orderId);
        } else if ("ALIPAY".equals(channel)) {
            Map<String, String> p = new TreeMap<>();
            Map<String, String> biz = new LinkedHashMap<>();
            biz.put("out_trade_no", o.orderId);
            biz.put("total_amount", String.format(Locale.ROOT, "%.2f", o.amt / 100.0));
            biz.put("subject", o.name);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("timeout_express", "30m");
            p.put("app_id", "2021002168123456");
            p.put("biz_content", GSON.toJson(biz));
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("notify_url", "https://api.example/api/pay/notify");
            p.put("sign_type", "RSA2");
            p.put("timestamp", Store.time(now));
            p.put("version", "1.0");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
            }
            // Alipay's RSA2 sign type is an RSA signature over SHA-256, made with the merchant's
            // private key. This stub instead Base64-encodes two SHA-256 hex digests joined
            // together, so Alipay would not verify the resulting sign.
            String sig = Base64.getEncoder().encodeToString((digest("SHA-256", sb.toString()) + digest("SHA-256", o.orderId)).getBytes(StandardCharsets.US_ASCII));
            sb.append("&sign=").append(enc(sig));
            d.addProperty("orderInfo", sb.toString());
            d.addProperty("orderId", o.orderId);
        } else {
            return fail("不支持的支付方式");
        }
        return ok(d);
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    private static String digest(String alg, String text) {
        try {
            byte[] h = MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payment provider's callback (only tests call it): marks the order paid. */
    JsonObject notifyPaid(String orderId) {
        synchronized (store) {
            Store.Order o = orderId == null ? null : store.orders.get(orderId);
            if (o == null) {
                return fail("订单不存在");
            }
            markPaid(o);
            JsonObject d = new JsonObject();
            d.addProperty("orderId", o.orderId);
            d.addProperty("orderState", o.state);
            return env(200, "支付成功", d);
        }
    }

    JsonObject ordersList(Store.User user) {
        List<Store.Order> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Order o : store.orders.values()) {
                if (o.userId.equals(user.id)) {
                    state(o);
                    list.add(o);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.created, a.created));
        JsonArray out = new JsonArray();
        for (Store.Order o : list) {
            JsonObject r = new JsonObject();
            r.addProperty("order_id", o.orderId);
            r.addProperty("name", o.name);
            r.addProperty("order_state", o.state);
            r.addProperty("create_time", Store.time(o.created));
            r.addProperty("pack_type", o.packType);
            r.addProperty("amt_", o.amt);
            r.addProperty("signle_photo", o.signlePhoto == null ? "" : o.signlePhoto);
            r.addProperty("typesetting_photo", o.typesettingPhoto == null ? "" : o.typesettingPhoto);
            out.add(r);
        }
        return ok(out);
    }

    private JsonObject valueAdded(String name, int amt) {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("amt", amt);
        return v;
    }

    JsonObject orderDetail(Store.User user, String orderId) {
        Store.Order o;
        synchronized (store) {
            o = ownOrder(user, orderId);
            if (o == null) return fail("订单不存在");
            state(o);
        }
        Store.Photo p = o.mtGenerateId == null ? null : store.photos.get(o.mtGenerateId);
        JsonObject d = new JsonObject();
        d.addProperty("id", o.orderId);
        d.addProperty("orderId", o.orderId);
        d.addProperty("orderState", o.state);
        d.addProperty("createTime", Store.time(o.created));
        d.addProperty("packageName", o.goodsName);
        d.addProperty("packageAmt", o.goodsAmt);
        d.addProperty("totalAmt", o.amt);
        d.addProperty("packType", o.packType);
        JsonArray va = new JsonArray();
        if (o.isChangeClothes == 1) {
            JsonObject pk = firstPackage(3);
            va.add(valueAdded(pk == null ? "换装服务" : s(pk, "name"), i(pk, "amt", 0)));
        }
        if (o.vasAllColor == 1) {
            JsonObject pk = firstPackage(5);
            va.add(valueAdded(pk == null ? "全部底色" : s(pk, "name"), i(pk, "amt", 0)));
        }
        for (String id : o.discountIds) {
            JsonObject pk = find("packages", id);
            va.add(valueAdded(s(pk, "name"), i(pk, "amt", 0)));
        }
        d.add("valueAdded", va);
        if (p == null) {
            d.addProperty("professionSd", "");
            d.addProperty("idphotoHd", "");
            d.addProperty("idphotoTypesetting", "");
        } else {
            Store.Spec s = p.spec;
            d.addProperty("professionSd", s.name + " " + s.sizeWidth + "x" + s.sizeHigh + "mm " + s.sdWidth + "x" + s.sdHigh + "px");
            d.addProperty("idphotoHd", o.state == 9 ? outputs(o, p, false).hd : o.signlePhoto);
            d.addProperty("idphotoTypesetting", o.typesettingPhoto == null ? "" : o.typesettingPhoto);
        }
        return ok(d);
    }

    /** Makes (once) the paid order's files: HD photo, and with all=true the add-ons' photos. */
    private Store.Order outputs(Store.Order o, Store.Photo p, boolean all) {
        synchronized (o) {
            Store.Spec s = p.spec;
            if (o.hd == null) {
                BufferedImage hd = renderAt(p.src, s.hdWidth, s.hdHigh, p.rgb, p.mode, p.clothesId);
                o.hd = put("order/" + o.orderId + "_hd.jpg", Photos.jpeg(hd, s.hdResolution, 0));
            }
            if (!all || o.allSd != null) {
                return o;
            }
            List<String> sd = new ArrayList<>(), hd = new ArrayList<>(), ts = new ArrayList<>();
            if (o.vasAllColor == 1) {
                int n = 0;
                int[] pp = printPixels(s);
                for (JsonElement e : cat.getAsJsonArray("bgColorList")) {
                    JsonObject c = e.getAsJsonObject();
                    String rgb = s(c, "back_color");
                    int mode = i(c, "back_mode", 0);
                    if (rgb.equalsIgnoreCase(p.rgb) && mode == p.mode) continue;
                    n++;
                    BufferedImage single = renderAt(p.src, s.sdWidth, s.sdHigh, rgb, mode, p.clothesId);
                    sd.add(put("order/" + o.orderId + "_color" + n + ".jpg", Photos.jpeg(single, s.sdResolution, s.sdFileMax)));
                    BufferedImage big = renderAt(p.src, s.hdWidth, s.hdHigh, rgb, mode, p.clothesId);
                    hd.add(put("order/" + o.orderId + "_color" + n + "_hd.jpg", Photos.jpeg(big, s.hdResolution, 0)));
                    ts.add(put("order/" + o.orderId + "_color" + n + "_typeset.jpg",
                            Photos.jpeg(Photos.typeset(single, pp[0], pp[1]), Photos.SHEET_DPI, 0)));
                }
            }
            List<Map<String, Object>> disc = new ArrayList<>();
            String colorName = p.rgb;
            for (JsonElement e : cat.getAsJsonArray("bgColorList")) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "back_color").equalsIgnoreCase(p.rgb) && i(c, "back_mode", 0) == p.mode) colorName = s(c, "name");
            }
            int n = 0;
            for (String id : o.discountIds) {
                JsonObject pk = find("packages", id);
                if (pk == null || !pk.has("specIds")) continue;
                for (JsonElement sid : pk.getAsJsonArray("specIds")) {
                    JsonObject sp = find("specs", sid.getAsString());
                    if (sp == null) continue;
                    Store.Spec ds = spec(sp);
                    BufferedImage img = renderAt(p.src, ds.sdWidth, ds.sdHigh, p.rgb, p.mode, p.clothesId);
                    Map<String, Object> v = new LinkedHashMap<>();
                    v.put("width", ds.sdWidth);
                    v.put("height", ds.sdHigh);
                    v.put("unit", 1);
                    v.put("dpi", ds.sdResolution);
                    v.put("url", put("order/" + o.orderId + "_discount" + (++n) + ".jpg", Photos.jpeg(img, ds.sdResolution, ds.sdFileMax)));
                    v.put("back_mode", p.mode);
                    v.put("back_color", p.rgb);
                    v.put("color_name", colorName);
                    v.put("name", ds.name);
                    disc.add(v);
                }
            }
            o.allHd = hd;
            o.allTypeset = ts;
            o.discount = disc;
            o.allSd = sd;
            return o;
        }
    }

    private Store.Order paidPhotoOrder(Store.User user, String orderId, JsonObject[] error) {
        synchronized (store) {
            Store.Order o = ownOrder(user, orderId);
            if (o == null) {
                error[0] = fail("订单不存在");
            } else if (state(o) != 9) {
                error[0] = fail("订单未支付");
            } else if (o.mtGenerateId == null || !store.photos.containsKey(o.mtGenerateId)) {
                error[0] = fail("该订单没有照片");
            } else {
                return o;
            }
            return null;
        }
    }

    JsonObject orderInfoV2(Store.User user, String orderId) {
        JsonObject[] err = new JsonObject[1];
        Store.Order o = paidPhotoOrder(user, orderId, err);
        if (o == null) return err[0];
        outputs(o, store.photos.get(o.mtGenerateId), true);
        JsonArray out = new JsonArray();
        out.add(o.signlePhoto);
        out.add(o.hd);
        out.add(o.typesettingPhoto);
        o.allSd.forEach(out::add);
        o.allHd.forEach(out::add);
        o.allTypeset.forEach(out::add);
        o.discount.forEach(v -> out.add((String) v.get("url")));
        return ok(out);
    }

    JsonObject orderInfoV3(Store.User user, String orderId) {
        JsonObject[] err = new JsonObject[1];
        Store.Order o = paidPhotoOrder(user, orderId, err);
        if (o == null) return err[0];
        Store.Photo p = store.photos.get(o.mtGenerateId);
        outputs(o, p, true);
        Store.Spec s = p.spec;
        JsonObject d = new JsonObject();
        JsonObject prof = null;
        JsonObject sp = find("specs", s.professionId);
        if (sp != null) {
            prof = specJson(sp);
            prof.addProperty("isHot", sp.getAsJsonArray("typeIds").contains(new JsonPrimitive("13")) ? 1 : 0);
            prof.addProperty("bgColor", p.rgb);
            prof.add("bgColorList", colors(sp));
        } else {
            prof = new JsonObject();
            prof.addProperty("id", "0");
            prof.addProperty("name", s.name);
            prof.addProperty("sizeWidth", s.sizeWidth);
            prof.addProperty("sizeHigh", s.sizeHigh);
            prof.addProperty("sdWidth", s.sdWidth);
            prof.addProperty("sdHigh", s.sdHigh);
            prof.addProperty("sdFileMin", s.sdFileMin);
            prof.addProperty("sdFileMax", s.sdFileMax);
            prof.addProperty("hdWidth", s.hdWidth);
            prof.addProperty("hdHigh", s.hdHigh);
            prof.addProperty("sdResolution", s.sdResolution);
            prof.addProperty("hdResolution", s.hdResolution);
            prof.addProperty("isShow", 1);
            prof.addProperty("isHot", 0);
            prof.addProperty("remark", "");
            prof.addProperty("bgColor", p.rgb);
            prof.add("bgColorList", new JsonArray());
        }
        d.add("profession", prof);
        JsonObject sd = new JsonObject();
        sd.addProperty("name", "标准照");
        sd.add("idphoto_sd", list(o.signlePhoto));
        sd.add("vas_all_color_sd", GSON.toJsonTree(o.allSd));
        d.add("sd", sd);
        JsonObject hd = new JsonObject();
        hd.addProperty("name", "高清照");
        hd.add("idphoto_hd", list(o.hd));
        hd.add("vas_all_color_hd", GSON.toJsonTree(o.allHd));
        d.add("hd", hd);
        JsonObject ts = new JsonObject();
        ts.addProperty("name", "排版照");
        ts.add("idphoto_typesetting", list(o.typesettingPhoto));
        ts.add("vas_all_color_sd_typesetting", GSON.toJsonTree(o.allTypeset));
        d.add("typeset", ts);
        JsonObject disc = new JsonObject();
        disc.addProperty("name", "优惠套餐");
        disc.add("vas_discount", GSON.toJsonTree(o.discount));
        d.add("discount", disc);
        return ok(d);
    }

    private static JsonArray list(String url) {
        JsonArray a = new JsonArray();
        a.add(url);
        return a;
    }
}
