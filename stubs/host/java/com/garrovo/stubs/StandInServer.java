// Stand-in for the app's back end, for the tests and the start: the REST API under /app/Public/ (users, SMS codes,
// news, product ratings, products, fresh shops, marks, prizes and lucky draws, picture upload,
// version check) and the SOAP food-info service at /Portal/Portal.asmx, in one small in-memory
// HTTP server on 127.0.0.1. Its state comes from a seed JSON file (stubs/seed.json); what
// clients send is stored there and seen by later calls. Written from the app's callers only.
package com.garrovo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInServer {

    private static final String API_PREFIX = "/app/Public/";
    private static final String SOAP_PATH = "/Portal/Portal.asmx";
    /** The code the list screens read as "no more pages". */
    static final int NO_MORE_DATA = 4000;
    /** The code the app reads as "unknown user, log in again". */
    static final int UNKNOWN_USER = 10032;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

    // ---- state (guarded by this) ----
    private String newestVersion;
    private String appUrl;
    private final List<User> users = new ArrayList<>();
    private final List<JsonObject> informations = new ArrayList<>();
    private final List<Manner> manners = new ArrayList<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final List<JsonObject> freshShops = new ArrayList<>();
    private final List<JsonObject> marks = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, List<JsonObject>> prizes = new HashMap<>();
    private final Map<String, String> foodInfo = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, byte[]> generatedImages = new HashMap<>();
    private final AtomicInteger pictureCounter = new AtomicInteger(1);
    private int gmCounter = 100000;

    static final class User {
        String uid;
        String mobile;
        String password;
        String nickName;
        String headerImg;
        boolean loggedIn;

        JsonObject profile() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("headerImg", headerImg);
            o.addProperty("nickName", nickName);
            return o;
        }
    }

    static final class Manner {
        String id;
        String title;
        String backkPic;
        int hots;
        int agreeTimes;
        int boringTimes;
        final List<String> boringMsgs = new ArrayList<>();
        final List<String> reportMsgs = new ArrayList<>();

        JsonObject item() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("backkPic", backkPic);
            o.addProperty("hots", hots);
            o.addProperty("agreeTimes", agreeTimes);
            o.addProperty("boringTimes", boringTimes);
            return o;
        }
    }

    static final class SmsCode {
        String mobile;
        String code;
        int type;
        boolean used;
    }

    /** An answer to send: the JSON body {code, msg, data}, always with HTTP status 200. */
    static final class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(String msg, JsonElement data) {
            return new Reply(200, msg, data);
        }

        static Reply fail(int code, String msg) {
            return new Reply(code, msg, JsonNull.INSTANCE);
        }
    }

    /** Thrown by parameter checks; becomes a non-200 reply. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        BadRequest(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    private StandInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts a server on 127.0.0.1 with an ephemeral port, loaded from the seed file. */
    public static StandInServer start(Path seedFile) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            StandInServer s = new StandInServer(http, pool);
            s.load(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            s.log("started at " + s.host + " with seed " + seedFile);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String apiUrl() {
        return host + "app/Public/";
    }

    public String soapUrl() {
        return host + "Portal/Portal.asmx";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** The lines logged so far (a copy). */
    public List<String> log() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    void log(String line) {
        logLines.add(line);
        System.out.println("[stand-in server] " + line);
    }

    // ---------------------------------------------------------------- seed

    private synchronized void load(String seedText) {
        JsonObject seed = JsonParser.parseString(seedText.replace("{{api}}", apiUrl())).getAsJsonObject();

        JsonObject version = seed.getAsJsonObject("version");
        newestVersion = version.get("versions").getAsString();
        appUrl = version.get("appUrl").getAsString();

        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsString();
            u.mobile = o.get("mobile").getAsString();
            u.password = o.get("password").getAsString();
            u.nickName = o.get("nickName").getAsString();
            u.headerImg = o.get("headerImg").getAsString();
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("informations")) {
            informations.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("manners")) {
            JsonObject o = e.getAsJsonObject();
            Manner m = new Manner();
            m.id = o.get("id").getAsString();
            m.title = o.get("title").getAsString();
            m.backkPic = o.get("backkPic").getAsString();
            m.hots = o.get("hots").getAsInt();
            m.agreeTimes = o.get("agreeTimes").getAsInt();
            m.boringTimes = o.get("boringTimes").getAsInt();
            manners.add(m);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("products").entrySet()) {
            products.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("freshShops")) {
            freshShops.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("marks")) {
            marks.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            events.add(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("prizes").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                list.add(p.getAsJsonObject());
            }
            prizes.put(e.getKey(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("foodInfo")) {
            JsonObject o = e.getAsJsonObject();
            foodInfo.put(foodKey(o.get("foodName").getAsString(), o.get("tabName").getAsString()),
                    o.get("content").getAsString());
        }
    }

    private static String foodKey(String foodName, String tabName) {
        return foodName + "\u0000" + tabName;
    }

    // ---------------------------------------------------------------- HTTP dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals(SOAP_PATH)) {
                FoodInfoSoap.handle(this, ex, method, body);
                return;
            }
            if (!path.startsWith(API_PREFIX)) {
                log(method + " " + path + " -> 404");
                sendBytes(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String api = URLDecoder.decode(path.substring(API_PREFIX.length()), "UTF-8");
            if (api.endsWith("/")) {
                api = api.substring(0, api.length() - 1);
            }
            if (method.equals("GET") && serveFile(ex, api)) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Reply reply;
            int status = 200;
            try {
                params.putAll(parseForm(ex.getRequestURI().getRawQuery()));
                if (!method.equals("GET")) {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                reply = dispatch(method, api, params);
                if (reply == null) {
                    status = 404;
                    reply = Reply.fail(404, "未知接口: " + method + " " + api);
                }
            } catch (BadRequest e) {
                reply = Reply.fail(e.code, e.getMessage());
            }
            log(method + " " + api + " " + params.keySet() + " -> " + reply.code + " " + reply.msg);
            JsonObject out = new JsonObject();
            out.addProperty("code", reply.code);
            out.addProperty("msg", reply.msg);
            out.add("data", reply.data);
            sendBytes(ex, status, "application/json; charset=utf-8",
                    gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            log("error: " + e);
            try {
                sendBytes(ex, 500, "text/plain; charset=utf-8",
                        String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /** The reply for an endpoint, or null when there is no such endpoint. */
    private Reply dispatch(String method, String api, Map<String, String> p) {
        switch (method + " " + api) {
            case "GET newVersions": return newVersions(p);
            case "GET infomations": return infomations(p);
            case "GET manners": return mannersList(p);
            case "POST manners": return rateProduct(p);
            case "GET products": return product(p);
            case "GET freshShops": return p.containsKey("appid") ? freshShopDetails(p) : freshShopList(p);
            case "GET marks": return marksList(p);
            case "GET prizes": return prizeList(p);
            case "POST sweepstakes": return sweepstake(p);
            case "POST smscodes": return smsCode(p);
            case "POST users": return register(p);
            case "GET users": return login(p);
            case "PUT users": return updateProfile(p);
            case "DELETE users": return logout(p);
            case "PUT users/secrets": return changePassword(p);
            case "POST pictures": return uploadPicture(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- REST endpoints

    private synchronized Reply newVersions(Map<String, String> p) {
        String versions = required(p, "versions");
        int cmp;
        try {
            cmp = compareVersions(newestVersion, versions);
        } catch (NumberFormatException e) {
            throw new BadRequest(400, "版本号格式错误: " + versions);
        }
        JsonObject data = new JsonObject();
        data.addProperty("appUrl", cmp > 0 ? appUrl : "");
        return Reply.ok(cmp > 0 ? "有新版本 " + newestVersion : "已是最新版本", data);
    }

    /** Compares dotted numbers, e.g. 2.10.0 > 2.9; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int yi = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    private synchronized Reply infomations(Map<String, String> p) {
        return page(informations, p, "pageLimit", "pageNum", 1);
    }

    private synchronized Reply mannersList(Map<String, String> p) {
        String status = required(p, "status");
        List<Manner> ranked = new ArrayList<>(manners);
        if (status.equals("1")) {
            ranked.sort(Comparator.comparingInt((Manner m) -> m.agreeTimes).reversed());
        } else if (status.equals("2")) {
            ranked.sort(Comparator.comparingInt((Manner m) -> m.boringTimes).reversed());
        } else {
            throw new BadRequest(400, "status 只能是 1 或 2");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Manner m : ranked) {
            items.add(m.item());
        }
        return page(items, p, "pageLimit", "pageNum", 1);
    }

    private synchronized Reply rateProduct(Map<String, String> p) {
        User u = userByUid(required(p, "uid"));
        String status = required(p, "status");
        String productId = required(p, "productId");
        Manner m = null;
        for (Manner x : manners) {
            if (x.id.equals(productId)) {
                m = x;
            }
        }
        if (m == null) {
            throw new BadRequest(400, "商品不存在: " + productId);
        }
        switch (status) {
            case "1":
                m.agreeTimes++;
                break;
            case "2":
                m.boringMsgs.add(required(p, "boringMsg"));
                m.boringTimes++;
                break;
            case "3":
                m.reportMsgs.add(required(p, "reportMsg"));
                m.boringTimes++;
                break;
            default:
                throw new BadRequest(400, "status 只能是 1、2 或 3");
        }
        log("rating by " + u.uid + " for " + m.id + ": status " + status + ", agreeTimes " + m.agreeTimes
                + ", boringTimes " + m.boringTimes);
        return Reply.ok("评价成功", m.item());
    }

    private synchronized Reply product(Map<String, String> p) {
        String id = required(p, "id");
        JsonObject result = products.get(id);
        if (result == null) {
            throw new BadRequest(400, "商品不存在: " + id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("state", "0");
        data.add("result", result.deepCopy());
        data.addProperty("productId", id);
        return Reply.ok("获取成功", data);
    }

    private synchronized Reply freshShopList(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject shop : freshShops) {
            JsonObject o = new JsonObject();
            o.add("id", shop.get("id"));
            o.add("appName", shop.get("appName"));
            o.add("urlList", shop.get("urlList"));
            items.add(o);
        }
        return page(items, p, "pageLimit", "pageNum", 1);
    }

    private synchronized Reply freshShopDetails(Map<String, String> p) {
        String appid = required(p, "appid");
        for (JsonObject shop : freshShops) {
            if (shop.get("id").getAsString().equals(appid)) {
                JsonObject o = new JsonObject();
                for (String k : new String[] {"appName", "appListImg", "appIds", "appLink", "appContent", "appImgs"}) {
                    o.add(k, shop.get(k).deepCopy());
                }
                return Reply.ok("获取成功", o);
            }
        }
        throw new BadRequest(400, "店铺不存在: " + appid);
    }

    private synchronized Reply marksList(Map<String, String> p) {
        return page(marks, p, "pageLimit", "pageNum", 1);
    }

    private synchronized Reply prizeList(Map<String, String> p) {
        User u = userByUid(required(p, "pid"));
        int size = positiveInt(p, "pagesize", 1);
        int index = positiveInt(p, "pageindex", 0);
        List<JsonObject> all = prizes.getOrDefault(u.uid, Collections.emptyList());
        JsonArray list = new JsonArray();
        long from = (long) index * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get((int) i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("AllCount", all.size());
        data.add("ticketList", list);
        return Reply.ok(list.size() == 0 ? "没有更多数据" : "获取成功", data);
    }

    private synchronized Reply sweepstake(Map<String, String> p) {
        User u = userByUid(required(p, "uid"));
        if (events.isEmpty()) {
            throw new BadRequest(400, "当前没有抽奖活动");
        }
        JsonObject event = events.get(random.nextInt(events.size()));
        JsonArray trophies = event.getAsJsonArray("trophies");
        JsonObject trophy = trophies.get(random.nextInt(trophies.size())).getAsJsonObject();
        JsonObject prize = new JsonObject();
        prize.add("EventName", event.get("EventName"));
        prize.add("Level", trophy.get("Level"));
        prize.add("MaketName", event.get("MaketName"));
        prize.addProperty("GM", "GM" + (++gmCounter) + String.format("%04d", random.nextInt(10000)));
        prize.addProperty("Istransfer", 0);
        prize.add("Notice", event.get("Notice"));
        prize.add("Remark", event.get("Remark"));
        prize.add("TrophyName", trophy.get("TrophyName"));
        prize.addProperty("UseDate", LocalDate.now().plusDays(30).toString());
        prize.addProperty("IsWinnerScaned", 0);
        prize.add("Addrs", event.get("Addrs").deepCopy());
        prizes.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(0, prize);
        log("draw for " + u.uid + ": " + prize.get("TrophyName").getAsString() + " " + prize.get("GM").getAsString());
        return Reply.ok("恭喜中奖", prize.deepCopy());
    }

    private synchronized Reply smsCode(Map<String, String> p) {
        String mobile = mobile(p);
        String type = required(p, "type");
        if (type.equals("1")) {
            if (userByMobile(mobile) != null) {
                throw new BadRequest(400, "该手机号已注册");
            }
        } else if (type.equals("2")) {
            if (userByMobile(mobile) == null) {
                throw new BadRequest(400, "该手机号未注册");
            }
        } else {
            throw new BadRequest(400, "type 只能是 1（注册）或 2（找回密码）");
        }
        SmsCode sms = new SmsCode();
        sms.mobile = mobile;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.type = Integer.parseInt(type);
        String verifyId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        smsCodes.put(verifyId, sms);
        log("SMS to " + mobile + ": code " + sms.code + " verifyId " + verifyId + " (type " + type + ")");
        JsonObject data = new JsonObject();
        data.addProperty("verifyId", verifyId);
        return Reply.ok("验证码已发送", data);
    }

    /** Checks and uses up a code; throws when it does not match. */
    private void consumeCode(Map<String, String> p, String mobile, int type) {
        String verifyId = required(p, "verifyId");
        String verifyCode = required(p, "verifyCode");
        SmsCode sms = smsCodes.get(verifyId);
        if (sms == null || sms.type != type || !sms.mobile.equals(mobile)) {
            throw new BadRequest(400, "请先获取验证码");
        }
        if (sms.used) {
            throw new BadRequest(400, "验证码已使用，请重新获取");
        }
        if (!sms.code.equals(verifyCode.trim())) {
            throw new BadRequest(400, "验证码错误");
        }
        sms.used = true;
    }

    private synchronized Reply register(Map<String, String> p) {
        String mobile = mobile(p);
        String password = required(p, "password");
        if (userByMobile(mobile) != null) {
            throw new BadRequest(400, "该手机号已注册");
        }
        consumeCode(p, mobile, 1);
        User u = new User();
        int max = 1000;
        for (User x : users) {
            try {
                max = Math.max(max, Integer.parseInt(x.uid));
            } catch (NumberFormatException ignored) {
                // non-numeric uid
            }
        }
        u.uid = String.valueOf(max + 1);
        u.mobile = mobile;
        u.password = password;
        u.nickName = "用户" + mobile.substring(mobile.length() - 4);
        u.headerImg = apiUrl() + "images/head_default.png";
        users.add(u);
        log("registered " + mobile + " as uid " + u.uid);
        return Reply.ok("注册成功", u.profile());
    }

    private synchronized Reply login(Map<String, String> p) {
        String mobile = required(p, "mobile");
        String password = required(p, "password");
        User u = userByMobile(mobile);
        if (u == null) {
            throw new BadRequest(400, "该手机号未注册");
        }
        if (!u.password.equals(password)) {
            throw new BadRequest(400, "密码错误");
        }
        u.loggedIn = true;
        return Reply.ok("登录成功", u.profile());
    }

    private synchronized Reply updateProfile(Map<String, String> p) {
        User u = userByUid(required(p, "uid"));
        String nickName = p.get("nickName");
        String headerImg = p.get("headerImg");
        if (nickName == null && headerImg == null) {
            throw new BadRequest(400, "缺少参数 nickName 或 headerImg");
        }
        if (nickName != null) {
            if (nickName.trim().isEmpty()) {
                throw new BadRequest(400, "昵称不能为空");
            }
            u.nickName = nickName.trim();
        }
        if (headerImg != null) {
            if (headerImg.trim().isEmpty()) {
                throw new BadRequest(400, "头像地址不能为空");
            }
            u.headerImg = headerImg.trim();
        }
        return Reply.ok("修改成功", u.profile());
    }

    private synchronized Reply logout(Map<String, String> p) {
        String uid = required(p, "uid");
        User u = findByUid(uid);
        if (u == null) {
            throw new BadRequest(400, "用户不存在: " + uid);
        }
        u.loggedIn = false;
        return Reply.ok("退出成功", JsonNull.INSTANCE);
    }

    private synchronized Reply changePassword(Map<String, String> p) {
        if (p.containsKey("oldPassword") || p.containsKey("newPassword")) {
            User u = userByUid(required(p, "uid"));
            String mobile = required(p, "mobile");
            String oldPassword = required(p, "oldPassword");
            String newPassword = required(p, "newPassword");
            if (!u.mobile.equals(mobile)) {
                throw new BadRequest(400, "手机号与账号不符");
            }
            if (!u.password.equals(oldPassword)) {
                throw new BadRequest(400, "原密码错误");
            }
            u.password = newPassword;
            return Reply.ok("密码修改成功", JsonNull.INSTANCE);
        }
        String mobile = mobile(p);
        String rePassword = required(p, "rePassword");
        User u = userByMobile(mobile);
        if (u == null) {
            throw new BadRequest(400, "该手机号未注册");
        }
        consumeCode(p, mobile, 2);
        u.password = rePassword;
        return Reply.ok("密码重置成功", JsonNull.INSTANCE);
    }

    private synchronized Reply uploadPicture(Map<String, String> p) {
        User u = userByUid(required(p, "uid"));
        String picture = required(p, "picture");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(picture);
        } catch (IllegalArgumentException e) {
            throw new BadRequest(400, "图片不是有效的 base64");
        }
        if (bytes.length == 0) {
            throw new BadRequest(400, "图片内容为空");
        }
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        String id = String.valueOf(pictureCounter.getAndIncrement());
        pictures.put(id, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("imgUrl", apiUrl() + "pictures/" + id + ".jpg");
        data.addProperty("img_id", id);
        log("picture " + id + " from " + u.uid + ": " + bytes.length + " bytes" + (jpeg ? " (JPEG)" : " (not a JPEG)"));
        return Reply.ok("上传成功", data);
    }

    // ---------------------------------------------------------------- helpers

    private Reply page(List<JsonObject> all, Map<String, String> p, String limitKey, String numKey, int first) {
        int limit = positiveInt(p, limitKey, 1);
        int num = positiveInt(p, numKey, first);
        long from = (long) (num - first) * limit;
        if (from >= all.size()) {
            return Reply.fail(NO_MORE_DATA, "没有更多数据");
        }
        JsonArray out = new JsonArray();
        for (long i = from; i < Math.min(all.size(), from + limit); i++) {
            out.add(all.get((int) i).deepCopy());
        }
        return Reply.ok("获取成功", out);
    }

    private static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new BadRequest(400, "缺少参数 " + key);
        }
        return v;
    }

    private static int positiveInt(Map<String, String> p, String key, int min) {
        String v = required(p, key);
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= min) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new BadRequest(400, "参数 " + key + " 应为不小于 " + min + " 的整数: " + v);
    }

    private static String mobile(Map<String, String> p) {
        String m = required(p, "mobile").trim();
        if (!m.matches("1\\d{10}")) {
            throw new BadRequest(400, "手机号格式错误");
        }
        return m;
    }

    private User findByUid(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** The user with this uid; an unknown uid answers 10032 (log in again). */
    private User userByUid(String uid) {
        User u = findByUid(uid);
        if (u == null) {
            throw new BadRequest(UNKNOWN_USER, "用户不存在，请重新登录");
        }
        return u;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The food-info text for a food and tab, or null. Used by the SOAP service. */
    synchronized String foodInfo(String foodName, String tabName) {
        return foodInfo.get(foodKey(foodName, tabName));
    }

    /** Serves images, uploaded pictures, pages and the update file; false when api is none of these. */
    private boolean serveFile(HttpExchange ex, String api) throws IOException {
        if (api.startsWith("pictures/")) {
            String id = api.substring("pictures/".length()).replaceFirst("\\.jpg$", "");
            byte[] bytes;
            synchronized (this) {
                bytes = pictures.get(id);
            }
            log("GET " + api + " -> " + (bytes == null ? 404 : 200));
            if (bytes == null) {
                sendBytes(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
            } else {
                sendBytes(ex, 200, "image/jpeg", bytes);
            }
            return true;
        }
        if (api.startsWith("images/") && api.endsWith(".png")) {
            sendBytes(ex, 200, "image/png", generatedPng(api));
            return true;
        }
        if (api.startsWith("pages/")) {
            String name = api.substring("pages/".length());
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + FoodInfoSoap.escape(name)
                    + "</title></head><body><h1>" + FoodInfoSoap.escape(name) + "</h1><p>stand-in page</p></body></html>";
            sendBytes(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (api.startsWith("download/")) {
            sendBytes(ex, 200, "application/vnd.android.package-archive",
                    "stand-in update file".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    /** A small solid-colour PNG whose colour follows the name. */
    private byte[] generatedPng(String name) throws IOException {
        synchronized (generatedImages) {
            byte[] cached = generatedImages.get(name);
            if (cached == null) {
                cached = solidPng(16, 16, name.hashCode() & 0xffffff);
                generatedImages.put(name, cached);
            }
            return cached;
        }
    }

    /** Encodes a width x height 8-bit RGB PNG of one colour. */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        pngChunk(png, "IHDR", ihdr.array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new BadRequest(400, "参数编码错误: " + k);
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void sendBytes(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
