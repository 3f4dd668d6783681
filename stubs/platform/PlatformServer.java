/*
 * Stands in for the platform's server: the addresses in com.caltalor.util.Constant (BASE_URL's
 * services, served here under /api, the ERP group under /api/asservice, and the version file at
 * /appVersion/nongyuan/versionv1.json). It is a small working replacement for runs and tests, not
 * the real service: plain http on 127.0.0.1 only, state loaded from the class-path resource
 * platform/seed.json and changed by each request, nothing written to disk.
 *
 * Replies: BASE_URL addresses answer {code, message, data} (BaseModel); the ERP addresses answer
 * {meta: {code, message, description}, data}. An SMS code is printed to System.out and can be read
 * back with lastSmsCode(mobile).
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class PlatformServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String VERSION_PATH = "/appVersion/nongyuan/versionv1.json";
    private static final String PAD = "/asservice/asm/shichang/pad";
    private static final int PAGE_SIZE = 5;

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject db;
    private final JsonObject erp;
    private final Map<String, String> accessTokens = new HashMap<>();   // access token -> userId
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> userId
    private final Map<String, String> smsCodes = new HashMap<>();       // mobile -> unused code
    private final Map<String, String> lastSms = new HashMap<>();        // mobile -> last code sent
    private final Set<String> unionIds = new HashSet<>();               // order ids handed out, not yet used
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    private PlatformServer(int port) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform/seed.json")) {
            if (in == null) throw new IOException("resource platform/seed.json not on the class path");
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        erp = db.getAsJsonObject("erp");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh seed state. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile (also printed to the log), or null if none. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String base = "http://127.0.0.1:" + s.getPort();
        System.out.println("platform stub serving " + base + "/api (version file " + base + VERSION_PATH + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- http plumbing

    /** Ends a request early with the given reply. */
    private static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int status = 200;
        JsonElement reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            synchronized (this) {
                reply = route(method, path, query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Reply r) {
            status = r.status;
            reply = r.body;
        } catch (RuntimeException e) {
            status = 400;
            reply = base(400, "请求无效: " + e.getMessage(), null);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println(method + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonElement route(String method, String path, Map<String, String> q, JsonObject b, String auth) {
        if (path.equals(VERSION_PATH)) return version(method, b);
        if (!path.startsWith("/api/")) throw new Reply(404, base(404, "no such address", null));
        String p = path.substring(4);
        String[] s = p.substring(1).split("/");
        if (p.startsWith("/asservice/")) return erpRoute(p, b);
        if (p.startsWith("/admin/file/sendSms/")) return sendSms(arg(s, 3));
        switch (p) {
            case "/auth/oauth/login": return login(b);
            case "/auth/oauth/mobile": return mobileLogin(b);
            case "/auth/oauth/mobile/refresh": return refresh(q.containsKey("refresh_token") ? q.get("refresh_token") : str(b, "refresh_token"));
            default: break;
        }
        JsonObject user = user(auth);
        if (p.equals("/trade/marketUser/myInfo")) return ok(myInfo(user));
        if (p.startsWith("/trade/marketUser/market/info/")) return ok(marketInfo(user, arg(s, 4)));
        if (p.startsWith("/tripartite/snBind/infoBySourceCode/")) return ok(device(arg(s, 3), arg(s, 4)));
        if (p.startsWith("/trade/marketUser/farmerCard/")) return ok(farmerCard(user, arg(s, 3), arg(s, 4)));
        if (p.startsWith("/trade/enterStock/infoByFarmingCard/")) return ok(openRecord(user, arg(s, 3), arg(s, 4)));
        if (p.startsWith("/knowledge/cropVarietyV2/list/")) return ok(varieties(arg(s, 3)));
        if (p.startsWith("/knowledge/cropStubbleV2/getStubbleList/")) return ok(stubbles(arg(s, 3)));
        switch (p) {
            case "/trade/marketUser/page": return ok(marketUserPage(user, b));
            case "/trade/marketUser/update": return ok(marketUserUpdate(user, b));
            case "/trade/enterStock/device/create": return ok(enterCreate(user, b));
            case "/trade/enterStock/device/after/create": return ok(enterTare(user, b));
            case "/tripartite/jd/dzcCallback/v1": return ok(dzcCallback(b));
            case "/knowledge/crop/cropsAndClassifications": return ok(classifications());
            case "/knowledge/cropV2/list/byCropInfo": return ok(crops(str(b, "classificationId")));
            default: throw new Reply(404, base(404, "no such address", null));
        }
    }

    // ---------------------------------------------------------------- version file

    private JsonElement version(String method, JsonObject b) {
        if (method.equals("POST")) {
            for (String k : new String[]{"versionCode", "versionName", "url", "content"})
                if (str(b, k) == null) throw new Reply(400, obj("error", "missing " + k));
            db.add("version", obj("versionCode", intOf(b, "versionCode"), "versionName", str(b, "versionName"),
                    "url", str(b, "url"), "content", str(b, "content")));
        }
        return db.get("version");
    }

    // ---------------------------------------------------------------- sign-in and tokens

    private JsonElement sendSms(String mobile) {
        if (find(db, "users", "mobile", mobile) == null) return base(400, "该手机号未注册", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        lastSms.put(mobile, code);
        System.out.println("[sms] code for " + mobile + ": " + code);
        return ok(null);
    }

    private JsonElement mobileLogin(JsonObject b) {
        String mobile = str(b, "mobile"), code = str(b, "verification");
        if (code == null || !code.equals(smsCodes.get(mobile))) return base(400, "验证码错误或已失效", null);
        smsCodes.remove(mobile);
        return ok(issue(find(db, "users", "mobile", mobile)));
    }

    private JsonElement login(JsonObject b) {
        JsonObject u = find(db, "users", "username", str(b, "username"));
        if (u == null || !Objects.equals(str(u, "password"), str(b, "password"))) return base(400, "用户名或密码错误", null);
        return ok(issue(u));
    }

    private JsonElement refresh(String token) {
        String userId = token == null ? null : refreshTokens.remove(token);
        if (userId == null) return base(401, "refresh_token无效", null);
        return ok(issue(find(db, "users", "userId", userId)));
    }

    private JsonObject issue(JsonObject u) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString(), id = str(u, "userId");
        accessTokens.put(access, id);
        refreshTokens.put(refresh, id);
        JsonArray companies = new JsonArray();
        for (JsonObject m : where(db, "marketUsers", m -> id.equals(str(m, "userId")))) companies.add(m.get("companyId"));
        // expires_in is the token lifetime in an OAuth2 token reply, but this stub never expires
        // an access token; only a refresh token is dropped, once it is used.
        return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", 43199,
                "scope", "server", "user_id", id, "company_id", companies, "permissions", new JsonArray(), "roles", new JsonArray());
    }

    /** The signed-in user for an Authorization header ("bearer TOKEN" or the bare token), or a 401 reply. */
    private JsonObject user(String auth) {
        String token = auth == null ? "" : auth.trim();
        if (token.toLowerCase().startsWith("bearer ")) token = token.substring(7).trim();
        String id = accessTokens.get(token);
        if (id == null) throw new Reply(200, base(401, "未登录或token已失效", null));
        return find(db, "users", "userId", id);
    }

    /** Refuses company-scoped work to anyone who is not market role 1 or 3 in that company. */
    private JsonObject company(JsonObject user, String companyId) {
        JsonObject c = find(db, "companies", "companyId", companyId);
        if (c == null) throw new Reply(200, base(400, "市场不存在", null));
        boolean manager = !where(db, "marketUsers", m -> str(user, "userId").equals(str(m, "userId"))
                && companyId.equals(str(m, "companyId")) && (hasRole(m, 1) || hasRole(m, 3))).isEmpty();
        if (!manager) throw new Reply(200, base(403, "没有该市场的权限", null));
        return c;
    }

    // ---------------------------------------------------------------- market users and cards

    private JsonArray myInfo(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject m : where(db, "marketUsers", m -> str(user, "userId").equals(str(m, "userId")))) {
            JsonObject c = find(db, "companies", "companyId", str(m, "companyId"));
            JsonArray cards = new JsonArray();
            if (card(m) != null)
                for (JsonElement e : m.getAsJsonArray("farmerCrops")) {
                    JsonObject fc = e.getAsJsonObject();
                    cards.add(obj("cardCode", card(m), "cropId", fc.get("cropId"), "cropName", fc.get("cropName")));
                }
            out.add(obj("companyId", m.get("companyId"), "companyName", str(c, "companyName"), "mobile", str(m, "mobile"),
                    "realName", str(m, "realName"), "bankCards", new JsonArray(), "farmerCards", cards, "marketRoles", roles(m)));
        }
        return out;
    }

    private JsonObject marketInfo(JsonObject user, String companyId) {
        JsonObject c = company(user, companyId);
        return obj("companyId", c.get("companyId"), "companyName", str(c, "companyName"), "cropNames", str(c, "cropNames"),
                "mobile", str(c, "mobile"), "realName", str(c, "realName"));
    }

    private JsonObject device(String type, String imei) {
        for (JsonObject d : where(db, "devices", d -> imei.equals(str(d, "sourceCode")) && type.equals(str(d, "equipmentType"))))
            return d.deepCopy();
        return null;
    }

    /** The market user holding this card in the company, or null. */
    private JsonObject cardHolder(String companyId, String cardCode) {
        List<JsonObject> l = where(db, "marketUsers", m -> companyId.equals(str(m, "companyId")) && cardCode.equals(card(m)));
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject farmerCard(JsonObject user, String companyId, String cardCode) {
        company(user, companyId);
        JsonObject m = cardHolder(companyId, cardCode);
        if (m == null) throw new Reply(200, base(400, "该卡未绑定农户", null));
        return obj("farmerUserId", str(m, "userId"), "farmerName", str(m, "realName"), "mobile", str(m, "mobile"),
                "farmerCrops", farmerCrops(m));
    }

    private JsonArray farmerCrops(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("farmerCrops")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("cardCode", card(m));
            c.addProperty("qualityType", 0);
            c.addProperty("qualityTypeName", "普通");
            c.addProperty("peelingType", 1);
            out.add(c);
        }
        return out;
    }

    private JsonArray roles(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonElement r : m.getAsJsonArray("marketRoleIds"))
            out.add(obj("marketRoleId", r.getAsInt(), "marketRoleName", str(db.getAsJsonObject("marketRoles"), r.getAsString())));
        return out;
    }

    private JsonObject marketUserPage(JsonObject user, JsonObject b) {
        String companyId = str(b, "companyId"), role = str(b, "marketRoleId"), bound = str(b, "hasBindFarmerCard"), kw = str(b, "keyword");
        company(user, companyId);
        List<JsonObject> hits = where(db, "marketUsers", m -> companyId.equals(str(m, "companyId"))
                && (role == null || hasRole(m, Integer.parseInt(role)))
                && (bound == null || Boolean.parseBoolean(bound) == (card(m) != null))
                && (kw == null || str(m, "realName").contains(kw) || str(m, "mobile").contains(kw)));
        int size = b.has("size") ? intOf(b, "size") : PAGE_SIZE, current = b.has("current") ? intOf(b, "current") : 1;
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < hits.size() && i < current * size; i++) records.add(record(hits.get(i)));
        return obj("total", hits.size(), "size", size, "current", current, "pages", (hits.size() + size - 1) / size,
                "hitCount", false, "searchCount", true, "records", records, "orders", new JsonArray());
    }

    private JsonObject record(JsonObject m) {
        JsonObject c = find(db, "companies", "companyId", str(m, "companyId"));
        return obj("id", m.get("id"), "companyId", m.get("companyId"), "companyName", str(c, "companyName"),
                "userId", str(m, "userId"), "mobile", str(m, "mobile"), "realName", str(m, "realName"),
                "createTime", str(m, "createTime"), "cardCode", card(m), "farmerCrops", farmerCrops(m),
                "hasAutoPrintReceipt", m.get("hasAutoPrintReceipt"), "marketRoles", roles(m));
    }

    private JsonObject marketUserUpdate(JsonObject user, JsonObject b) {
        JsonObject m = find(db, "marketUsers", "id", str(b, "id"));
        if (m == null) throw new Reply(200, base(400, "市场用户不存在", null));
        String companyId = str(m, "companyId");
        company(user, companyId);
        if (b.has("cardCode")) {
            String code = str(b, "cardCode");
            if (code != null && !code.isEmpty()) {
                JsonObject holder = cardHolder(companyId, code);
                if (holder != null && holder != m) throw new Reply(200, base(400, "该卡已绑定其他用户", null));
            }
            m.addProperty("cardCode", code == null || code.isEmpty() ? null : code);
        }
        if (str(b, "realName") != null) m.addProperty("realName", str(b, "realName"));
        if (b.get("marketRoleIds") instanceof JsonArray) m.add("marketRoleIds", b.get("marketRoleIds"));
        if (b.get("hasAutoPrintReceipt") instanceof JsonPrimitive) m.add("hasAutoPrintReceipt", b.get("hasAutoPrintReceipt"));
        if (b.get("farmerCrops") instanceof JsonArray) {
            JsonArray crops = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("farmerCrops")) {
                JsonObject c = e.getAsJsonObject();
                crops.add(obj("cropId", c.get("cropId"), "cropName", str(c, "cropName"), "varietyId", c.get("varietyId"),
                        "varietyName", str(c, "varietyName"), "createTime", str(c, "createTime") != null ? str(c, "createTime") : now()));
            }
            m.add("farmerCrops", crops);
        }
        return record(m);
    }

    // ---------------------------------------------------------------- enter-stock records

    private JsonElement openRecord(JsonObject user, String companyId, String cardCode) {
        company(user, companyId);
        JsonObject m = cardHolder(companyId, cardCode);
        if (m == null) return JsonNull.INSTANCE;
        List<JsonObject> open = where(db, "enterStocks", r -> companyId.equals(str(r, "companyId"))
                && str(m, "userId").equals(str(r, "farmerUserId")) && intOf(r, "enterStockStatus") == 1);
        return open.isEmpty() ? JsonNull.INSTANCE : stockView(open.get(open.size() - 1));
    }

    private String enterCreate(JsonObject user, JsonObject b) {
        String companyId = str(b, "companyId"), farmer = str(b, "farmerUserId");
        JsonObject c = company(user, companyId);
        checkSn(str(b, "snNumber"));
        List<JsonObject> fm = where(db, "marketUsers", m -> companyId.equals(str(m, "companyId")) && Objects.equals(farmer, str(m, "userId")));
        if (fm.isEmpty()) throw new Reply(200, base(400, "农户不存在", null));
        if (number(b, "grossWeight") <= 0) throw new Reply(200, base(400, "毛重必须大于0", null));
        JsonObject f = fm.get(0);
        String id = "ES" + (++seq);
        long t = System.currentTimeMillis();
        db.getAsJsonArray("enterStocks").add(obj("id", id, "companyId", c.get("companyId"), "companyName", str(c, "companyName"),
                "farmerUserId", farmer, "farmerName", str(f, "realName"), "farmerMobile", str(f, "mobile"),
                "cropId", str(b, "cropId"), "cropName", str(b, "cropName"), "snNumber", str(b, "snNumber"),
                "grossWeight", b.get("grossWeight"), "carWeight", b.has("carWeight") ? b.get("carWeight") : new JsonPrimitive(0),
                "tareWeight", null, "enterStockStatus", 1, "enterStockStatusName", "待除皮",
                "createBy", str(user, "userId"), "createTime", time(t), "createTimestamp", t, "updateTime", time(t), "updateTimestamp", t));
        return id;
    }

    private String enterTare(JsonObject user, JsonObject b) {
        String companyId = str(b, "companyId"), farmer = str(b, "farmerUserId"), crop = str(b, "cropId");
        company(user, companyId);
        checkSn(str(b, "snNumber"));
        List<JsonObject> recs = where(db, "enterStocks", r -> companyId.equals(str(r, "companyId"))
                && Objects.equals(farmer, str(r, "farmerUserId")) && (crop == null || crop.equals(str(r, "cropId"))));
        if (recs.isEmpty()) throw new Reply(200, base(400, "入库单不存在", null));
        JsonObject r = recs.get(recs.size() - 1);
        if (intOf(r, "enterStockStatus") != 1) throw new Reply(200, base(400, "数据已进行一次除皮", null));
        double car = number(b, "carWeight");
        if (car <= 0 || car >= number(r, "grossWeight")) throw new Reply(200, base(400, "皮重必须大于0且小于毛重", null));
        long t = System.currentTimeMillis();
        r.add("carWeight", b.get("carWeight"));
        r.add("tareWeight", b.get("carWeight"));
        r.addProperty("netWeight", number(r, "grossWeight") - car);
        r.addProperty("enterStockStatus", 2);
        r.addProperty("enterStockStatusName", "已除皮");
        r.addProperty("peelingOperator", str(user, "userId"));
        r.addProperty("peelingOperatorName", str(user, "realName"));
        r.addProperty("peelingTime", time(t));
        r.addProperty("peelingTimestamp", t);
        r.addProperty("updateTime", time(t));
        r.addProperty("updateTimestamp", t);
        return str(r, "id");
    }

    /** An enter-stock record as OrderBean reads it: int weights rounded, everything else as stored. */
    private static JsonObject stockView(JsonObject r) {
        JsonObject v = r.deepCopy();
        for (String k : new String[]{"grossWeight", "carWeight", "netWeight"})
            v.addProperty(k, v.has(k) ? Math.round(number(v, k)) : 0);
        v.addProperty("stockWeight", v.get("netWeight").getAsLong());
        v.addProperty("qualityType", 0);
        v.addProperty("managementFee", 0);
        return v;
    }

    private void checkSn(String sn) {
        if (sn == null || find(db, "devices", "snNumber", sn) == null) throw new Reply(200, base(400, "设备未注册", null));
    }

    private JsonObject dzcCallback(JsonObject b) {
        JsonObject ext = b.get("ext") instanceof JsonObject ? b.getAsJsonObject("ext") : new JsonObject();
        JsonObject data = ext.get("data") instanceof JsonObject ? ext.getAsJsonObject("data") : null;
        if (!"rprt".equals(str(b, "typ")) || !"data".equals(str(b, "cmd")) || data == null) throw new Reply(200, base(400, "不支持的上报", null));
        String sn = str(ext, "ie");
        checkSn(sn);
        JsonObject reports = db.getAsJsonObject("weightReports");
        if (!reports.has(sn)) reports.add(sn, new JsonArray());
        JsonArray list = reports.getAsJsonArray(sn);
        list.add(obj("sn", ext.get("sn"), "tm", str(ext, "tm"), "wight", data.get("wight"), "wight_g", data.get("wight_g")));
        while (list.size() > 100) list.remove(0);
        return obj("snNumber", sn, "reports", list.size(), "wight_g", data.get("wight_g"));
    }

    // ---------------------------------------------------------------- crops

    private JsonObject classifications() {
        JsonArray cls = new JsonArray(), crops = new JsonArray();
        for (JsonObject c : where(db, "classifications", c -> true)) cls.add(obj("id", c.get("id"), "name", str(c, "name")));
        for (JsonObject c : where(db, "crops", c -> true)) crops.add(obj("id", c.get("id"), "name", str(c, "cropName")));
        return obj("classifications", cls, "crops", crops);
    }

    private JsonArray crops(String classificationId) {
        JsonObject cls = find(db, "classifications", "id", classificationId);
        JsonArray out = new JsonArray();
        for (JsonObject c : where(db, "crops", c -> Objects.equals(classificationId, str(c, "classificationId")))) {
            JsonObject v = c.deepCopy();
            v.addProperty("classificationName", str(cls, "name"));
            out.add(v);
        }
        return out;
    }

    private JsonArray varieties(String cropId) {
        JsonObject crop = find(db, "crops", "id", cropId);
        JsonArray out = new JsonArray();
        for (JsonObject v : where(db, "varieties", v -> cropId.equals(str(v, "cropId")))) {
            JsonObject o = v.deepCopy();
            o.addProperty("cropName", str(crop, "cropName"));
            out.add(o);
        }
        return out;
    }

    private JsonArray stubbles(String varietyId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : where(db, "stubbles", s -> varietyId.equals(str(s, "varietyId")))) {
            JsonObject o = s.deepCopy();
            o.add("cropLifecycles", new JsonArray());
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- ERP (/asservice)

    private static Reply erpFail(int code, String message, String description) {
        return new Reply(200, meta(code, message, description, null));
    }

    private JsonObject erpRoute(String p, JsonObject b) {
        JsonObject u = find(erp, "users", "uid", str(b, "uid"));
        if (u == null || str(b, "token") == null || !str(b, "token").equals(str(u, "token")))
            throw erpFail(401, "TokenError", "登录已失效，请重新登录");
        if (p.equals("/asservice/as/business/unionid/apply")) {
            String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
            unionIds.add(id);
            return metaOk(obj("unionid", id));
        }
        if (!p.startsWith(PAD + "/")) throw new Reply(404, meta(404, "NotFound", "no such address", null));
        String accountid = str(b, "accountid");
        boolean mine = false;
        for (JsonElement a : u.getAsJsonArray("accountids")) mine |= a.getAsString().equals(accountid);
        if (!mine) throw erpFail(403, "NoAccount", "没有该磅点的权限");
        JsonObject account = find(erp, "accounts", "accountid", accountid);
        switch (p.substring(PAD.length())) {
            case "/device/dibang/record/add": return metaOk(obj("record", dibangRecord(account, member(accountid, b), b)));
            case "/order/query/ofsubmit": {
                String farmer = str(member(accountid, b), "uid");
                return metaOk(obj("orders", orders(accountid, o -> farmer.equals(str(o, "uid")) && "submit".equals(str(o, "status")))));
            }
            case "/order/submit": return metaOk(obj("order", orderView(submit(account, member(accountid, b), b))));
            case "/order/chupi1": return metaOk(obj("order", orderView(tare(order(accountid, b, true), 1, b))));
            case "/order/query/ofchupi1": return metaOk(obj("orders", orders(accountid, o -> !"done".equals(str(o, "status"))),
                    "shichanghuozhus", huozhus(accountid)));
            case "/order/update": {
                staff(accountid, b);
                JsonObject o = order(accountid, b, true);
                int n = b.has("piweight1") ? 1 : b.has("piweight2") ? 2 : b.has("piweight3") ? 3 : 0;
                return metaOk(obj("order", orderView(tare(o, n, b))));
            }
            case "/plan/query/forpackedit": {
                JsonArray plans = new JsonArray();
                for (JsonObject pl : where(erp, "plans", pl -> accountid.equals(str(pl, "accountid")) && intOf(pl, "draft") == 2))
                    plans.add(planView(pl));
                return metaOk(obj("plans", plans, "shichanghuozhus", huozhus(accountid)));
            }
            case "/plan/planpack/query": {
                staff(accountid, b);
                JsonObject plan = plan(accountid, b);
                JsonArray packs = new JsonArray(), names = new JsonArray(), planpacks = new JsonArray();
                for (JsonObject pk : where(erp, "packs", pk -> accountid.equals(str(pk, "accountid")))) {
                    packs.add(pk.deepCopy());
                    names.add(str(pk, "name"));
                }
                for (JsonObject pp : planpacks(plan)) planpacks.add(planpackView(pp, accountid));
                return metaOk(obj("plan", planView(plan), "packs", packs, "packNames", names, "planpacks", planpacks));
            }
            case "/plan/planpack/update": {
                JsonObject staff = staff(accountid, b), plan = plan(accountid, b);
                String packid = str(b, "packid");
                JsonObject pack = find(erp, "packs", "packid", packid);
                if (pack == null || !accountid.equals(str(pack, "accountid"))) throw erpFail(400, "NoPack", "包装不存在");
                int count = intOf(b, "packscount");
                if (count < 0) throw erpFail(400, "BadCount", "件数不能小于0");
                List<JsonObject> have = where(erp, "planpacks", pp -> str(plan, "planid").equals(str(pp, "planid")) && packid.equals(str(pp, "packid")));
                JsonObject pp = have.isEmpty() ? obj("planid", str(plan, "planid"), "packid", packid) : have.get(0);
                if (have.isEmpty()) erp.getAsJsonArray("planpacks").add(pp);
                pp.addProperty("packscount", count);
                pp.addProperty("staffuid", str(staff, "staffuid"));
                return metaOk(obj("planpack", planpackView(pp, accountid), "plan", planView(plan)));
            }
            default: throw new Reply(404, meta(404, "NotFound", "no such address", null));
        }
    }

    private JsonObject member(String accountid, JsonObject b) {
        List<JsonObject> l = where(erp, "members", m -> accountid.equals(str(m, "accountid")) && Objects.equals(str(b, "targetuid"), str(m, "uid")));
        if (l.isEmpty()) throw erpFail(404, "NoUser", "市场用户不存在");
        return l.get(0);
    }

    private JsonObject staff(String accountid, JsonObject b) {
        List<JsonObject> l = where(erp, "staffs", s -> accountid.equals(str(s, "accountid")) && Objects.equals(str(b, "staffuid"), str(s, "staffuid")));
        if (l.isEmpty()) throw erpFail(404, "NoStaff", "小工不存在");
        return l.get(0);
    }

    private JsonObject dibangRecord(JsonObject account, JsonObject member, JsonObject b) {
        long t = System.currentTimeMillis();
        JsonArray records = erp.has("records") ? erp.getAsJsonArray("records") : new JsonArray();
        erp.add("records", records);
        JsonObject r = obj("_id", records.size() + 1, "recordid", "R" + (++seq), "accountid", str(account, "accountid"),
                "uid", str(member, "uid"), "weight", intOf(b, "weight"), "date", t, "date_ui", time(t).substring(0, 10),
                "ct", t, "ct_ui", time(t), "ut", t, "ut_ui", time(t));
        records.add(r);
        return r;
    }

    private JsonObject submit(JsonObject account, JsonObject member, JsonObject b) {
        String orderid = str(b, "orderid"), productid = str(b, "productid");
        if (orderid == null || !unionIds.contains(orderid)) throw erpFail(400, "OrderIdError", "订单号无效或已使用");
        if (productid != null && product(account, productid) == null) throw erpFail(400, "NoProduct", "农产品不存在");
        int mao = intOf(b, "maoweight");
        if (mao <= 0) throw erpFail(400, "BadWeight", "毛重必须大于0");
        unionIds.remove(orderid);
        long t = System.currentTimeMillis();
        JsonObject o = obj("orderid", orderid, "accountid", str(account, "accountid"), "uid", str(member, "uid"),
                "productid", productid, "basketcount", b.has("basketcount") ? intOf(b, "basketcount") : 1, "maoweight", mao,
                "status", "submit", "huozhuid", null, "recordid", str(b, "recordid"), "ct", t);
        erp.getAsJsonArray("orders").add(o);
        return o;
    }

    private JsonObject order(String accountid, JsonObject b, boolean ofTarget) {
        List<JsonObject> l = where(erp, "orders", o -> accountid.equals(str(o, "accountid")) && Objects.equals(str(b, "orderid"), str(o, "orderid")));
        if (l.isEmpty()) throw erpFail(404, "NoOrder", "订单不存在");
        if (ofTarget && !l.get(0).get("uid").getAsString().equals(str(b, "targetuid"))) throw erpFail(400, "NotOwner", "订单不属于该用户");
        return l.get(0);
    }

    private static final String[] FLOW = {"submit", "chupi1", "chupi2", "done"};

    /** Records the n-th tare (1..3) and moves the status on: submit → chupi1 → chupi2 → done. */
    private JsonObject tare(JsonObject o, int n, JsonObject b) {
        if (n < 1 || n > 3 || !FLOW[n - 1].equals(str(o, "status")))
            throw erpFail(400, "StatusError", "订单当前状态为" + statusName(str(o, "status")) + "，不能进行第" + n + "次除皮");
        int w = intOf(b, "piweight" + n);
        if (w <= 0 || piweight(o) + w >= intOf(o, "maoweight")) throw erpFail(400, "BadWeight", "皮重必须大于0且小于毛重");
        o.addProperty("piweight" + n, w);
        o.add("piweight" + n + "_types", b.get("piweight" + n + "_types") instanceof JsonArray ? b.get("piweight" + n + "_types") : new JsonArray());
        if (str(b, "staffuid") != null) o.addProperty("piweight" + n + "_staffuid", str(b, "staffuid"));
        if (str(b, "recordid") != null) o.addProperty("piweight" + n + "_recordid", str(b, "recordid"));
        o.addProperty("status", FLOW[n]);
        o.addProperty("ut", System.currentTimeMillis());
        return o;
    }

    private static int piweight(JsonObject o) {
        int sum = 0;
        for (int i = 1; i <= 3; i++) if (o.has("piweight" + i)) sum += intOf(o, "piweight" + i);
        return sum;
    }

    private static String statusName(String status) {
        switch (status) {
            case "submit": return "待除皮";
            case "chupi1": return "已一次除皮";
            case "chupi2": return "已二次除皮";
            default: return "已完成";
        }
    }

    private JsonArray orders(String accountid, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject o : where(erp, "orders", o -> accountid.equals(str(o, "accountid")) && keep.test(o))) out.add(orderView(o));
        return out;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy(), account = find(erp, "accounts", "accountid", str(o, "accountid"));
        JsonObject member = find(erp, "members", "uid", str(o, "uid"));
        long ct = o.get("ct").getAsLong(), ut = o.has("ut") ? o.get("ut").getAsLong() : ct;
        v.addProperty("user_name", str(member, "user_name"));
        v.add("shichanguser", obj("uid", str(member, "uid"), "user_name", str(member, "user_name"), "showavatar", str(member, "showavatar")));
        v.add("product", str(o, "productid") == null ? JsonNull.INSTANCE : product(account, str(o, "productid")));
        if (!v.has("productlevel_name")) v.add("productlevel_name", JsonNull.INSTANCE);
        v.addProperty("piweight", piweight(o));
        v.addProperty("jingweight", intOf(o, "maoweight") - piweight(o));
        v.addProperty("status_name", statusName(str(o, "status")));
        v.add("shichanghuozhu", huozhu(str(o, "huozhuid")));
        v.addProperty("ct_ui", time(ct));
        v.addProperty("ut", ut);
        v.addProperty("ut_ui", time(ut));
        return v;
    }

    private static JsonObject product(JsonObject account, String productid) {
        for (JsonElement e : account.getAsJsonArray("products"))
            if (productid.equals(str(e.getAsJsonObject(), "productid"))) return e.getAsJsonObject().deepCopy();
        return null;
    }

    private JsonElement huozhu(String huozhuid) {
        JsonObject h = huozhuid == null ? null : find(erp, "huozhus", "huozhuid", huozhuid);
        if (h == null) return JsonNull.INSTANCE;
        JsonObject v = h.deepCopy();
        v.addProperty("huozhu_name", str(h, "showname"));
        v.addProperty("count", 0);
        return v;
    }

    private JsonArray huozhus(String accountid) {
        JsonArray out = new JsonArray();
        for (JsonObject h : where(erp, "huozhus", h -> accountid.equals(str(h, "accountid")))) out.add(huozhu(str(h, "huozhuid")));
        return out;
    }

    private JsonObject plan(String accountid, JsonObject b) {
        List<JsonObject> l = where(erp, "plans", pl -> accountid.equals(str(pl, "accountid")) && Objects.equals(str(b, "planid"), str(pl, "planid")));
        if (l.isEmpty()) throw erpFail(404, "NoPlan", "计划单不存在");
        return l.get(0);
    }

    private List<JsonObject> planpacks(JsonObject plan) {
        return where(erp, "planpacks", pp -> str(plan, "planid").equals(str(pp, "planid")));
    }

    private JsonObject planView(JsonObject pl) {
        JsonObject v = pl.deepCopy();
        int count = 0;
        for (JsonObject pp : planpacks(pl)) count += intOf(pp, "packscount");
        v.add("shichanghuozhu", huozhu(str(pl, "huozhuid")));
        v.add("product", product(find(erp, "accounts", "accountid", str(pl, "accountid")), str(pl, "productid")));
        v.addProperty("packscount", count);
        return v;
    }

    private JsonObject planpackView(JsonObject pp, String accountid) {
        JsonObject v = pp.deepCopy();
        v.addProperty("accountid", accountid);
        v.add("pack", find(erp, "packs", "packid", str(pp, "packid")).deepCopy());
        return v;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject base(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static JsonObject ok(Object data) {
        return base(200, "success", data);
    }

    private static JsonObject meta(int code, String message, String description, Object data) {
        return obj("meta", obj("code", code, "message", message, "description", description), "data", data);
    }

    private static JsonObject metaOk(Object data) {
        return meta(200, "OK", "成功", data);
    }

    /** A JSON object from key/value pairs; values may be JsonElements, strings, numbers, booleans or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();   // 101 and 101.0 name the same id
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null) throw new Reply(200, base(400, "缺少参数 " + k, null));
        try {
            return (int) Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            throw new Reply(200, base(400, "参数 " + k + " 不是数字", null));
        }
    }

    private static double number(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Reply(200, base(400, "参数 " + k + " 不是数字", null));
        }
    }

    private static List<JsonObject> where(JsonObject in, String list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray(list)) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonObject in, String list, String key, String value) {
        List<JsonObject> l = where(in, list, o -> value != null && value.equals(str(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static String arg(String[] segments, int i) {
        return i < segments.length ? URLDecoder.decode(segments[i], StandardCharsets.UTF_8) : "";
    }

    private static String card(JsonObject m) {
        String c = str(m, "cardCode");
        return c == null || c.isEmpty() ? null : c;
    }

    private static boolean hasRole(JsonObject m, int role) {
        for (JsonElement r : m.getAsJsonArray("marketRoleIds")) if (r.getAsInt() == role) return true;
        return false;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }
}
