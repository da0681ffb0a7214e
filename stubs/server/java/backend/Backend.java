// Stand-in for the app's own backend, which can't be had here: a small HTTP server on this machine
// (the JDK's HttpServer and Gson) that keeps its state in memory, seeded from backend-data.json.
// SMS and e-mail codes are an outside service: each code is fresh and is written to the log.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    /** The names the app signs and salts with (KeyUtils.comName(), appName()) and the voucher key (MainActivity). */
    static final String COM_NAME = "ccys";
    static final String APP_NAME = "hyx";
    static final String VOUCHER_KEY = "AES_KEY_16_CHARS";
    /** Fields of a user that never leave the server. */
    private static final String[] PRIVATE = {"password", "payPassword", "answers", "mail", "frozen"};

    private static Backend shared;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject data;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> stamps = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> keys = new HashMap<>();
    public final Map<String, byte[]> objects = new HashMap<>();
    /** The posts (InformationBean's fields), seeded from the data file. */
    public final List<JsonObject> posts = new ArrayList<>();
    /** The surveys (InformationBean's survey fields, userId, and who answered what: answers). */
    public final List<JsonObject> surveys = new ArrayList<>();
    /** The users' messages (NoticeBean's row fields and userId). */
    public final List<JsonObject> messages = new ArrayList<>();
    /** The bill: every change of a balance (BillBean's fields and userId), newest last. */
    public final List<JsonObject> bills = new ArrayList<>();
    /** The search-coupon records: every change of a user's coupons (BillBean's fields and userId), newest last. */
    public final List<JsonObject> ticketRecords = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    /** A route ("GET api/...") answered HTTP 502 while it is set, as a failing server would answer it. */
    public volatile String failing;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;
    private int nextId = 1;

    /** One server for the whole run: it stops with the JVM. */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = new Backend(0);
        }
        return shared;
    }

    Backend(int port) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement seed : data.getAsJsonArray("users")) {
            JsonObject user = seed.getAsJsonObject();
            addUser(user.get("phone").getAsString(), user.get("password").getAsString()).add("nickname", user.get("nickname"));
        }
        for (JsonElement post : data.getAsJsonArray("posts")) {
            posts.add(post.getAsJsonObject());
            // New ids start after the seeds' own.
            nextId = Math.max(nextId, Integer.parseInt(str(post.getAsJsonObject(), "id")) + 1);
        }
        Accounts.register(this);
        Feed.register(this);
        Posts.register(this);
        Messages.register(this);
        Security.register(this);
        Wallet.register(this);
        Mine.register(this);
        Profile.register(this);
        Publish.register(this);
        Exact.register(this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        say("listening on " + address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what the handlers share ----

    interface Handler {
        Object handle(Req r) throws Fail;
    }

    private static final class Route {
        final boolean signedIn;
        final Handler handler;

        Route(boolean signedIn, Handler handler) {
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    /** A refusal in the envelope: its code and message; 401 (no valid token) is answered as HTTP 401. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as it is, not in the envelope. */
    static final class Raw {
        final JsonElement json;

        Raw(JsonElement json) {
            this.json = json;
        }
    }

    static final class Req {
        final Map<String, String> params = new HashMap<>();
        JsonObject body;
        JsonObject user;

        String param(String name) {
            return params.get(name);
        }

        String need(String name) throws Fail {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(400, "缺少参数" + name);
            }
            return value;
        }
    }

    /** A route anyone may call. */
    void open(String route, Handler handler) {
        routes.put(route, new Route(false, handler));
    }

    /** Answers the requests to another part's route that carry this parameter. */
    void byParam(String route, String param, Handler handler) {
        Route other = routes.get(route);
        routes.put(route, new Route(other == null || other.signedIn,
                r -> other == null || r.param(param) != null ? handler.handle(r) : other.handler.handle(r)));
    }

    /** A route for a signed-in user: no valid token answers HTTP 401. */
    void signedIn(String route, Handler handler) {
        routes.put(route, new Route(true, handler));
    }

    void say(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[backend] " + line);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject addUser(String phone, String password) {
        JsonObject user = new JsonObject();
        String id = newId();
        user.addProperty("id", id);
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
        user.addProperty("shareCode", Long.toString(100000 + random.nextInt(900000), 36).toUpperCase());
        user.addProperty("balance", 0.0);
        user.addProperty("ticketNum", 0);
        user.addProperty("vip", false);
        user.addProperty("perfectCert", false);
        user.addProperty("perfectInfo", false);
        user.addProperty("perfectPayPassword", false);
        user.addProperty("perfectMail", false);
        user.addProperty("perfectSecurity", false);
        users.put(id, user);
        return user;
    }

    /** Puts a message in the user's box: kind 0 system, 1 audit, 2 platform reply, 3 survey; skipWay and
     * fkId (the subject's id) as MessageListActivity opens them. */
    public JsonObject sendMessage(JsonObject user, int kind, int skipWay, String title, String fkId) {
        return Messages.send(this, user, kind, skipWay, title, fkId);
    }

    /** Holds a survey as the owner published it (see Messages.addSurvey); send it with sendMessage(user, 3, ...). */
    public JsonObject addSurvey(JsonObject owner, JsonObject survey) {
        return Messages.addSurvey(this, owner, survey);
    }

    /** The operators answer a feedback: the user gets the reply as a platform message. */
    public void replyFeedback(String id, String reply) {
        Profile.reply(this, id, reply);
    }

    /** Puts a post in place (InformationBean's fields): its id, dates and packets left default to new. */
    public synchronized JsonObject addPost(JsonObject post) {
        String now = Posts.now();
        if (!post.has("id")) post.addProperty("id", newId());
        if (!post.has("createTime")) post.addProperty("createTime", now);
        if (!post.has("auditTime")) post.addProperty("auditTime", now);
        if (!post.has("packetRestNum")) post.add("packetRestNum", post.get("packetTotalNum"));
        posts.add(post);
        return post;
    }

    /** The platform's review of a post or a survey waiting for it (see Publish.review, Exact.review). */
    public synchronized void review(String postId, boolean approved, String reason) {
        try {
            JsonObject survey = Messages.find(surveys, postId);
            if (survey != null) Exact.review(this, survey, approved, reason);
            else Publish.review(this, postId, approved, reason);
        } catch (Fail fail) {
            throw new IllegalStateException(fail.getMessage());
        }
    }

    /** Adds money to (or, negative, takes it from) the user's balance and writes it in the bill;
     * 430 when the balance is short. */
    public synchronized void pay(JsonObject user, double amount, String title, String remarks) throws Fail {
        double balance = user.get("balance").getAsDouble() + amount;
        if (balance < -0.001) throw new Fail(430, "余额不足");
        user.addProperty("balance", Math.round(balance * 100) / 100.0);
        JsonObject bill = new JsonObject();
        bill.addProperty("userId", str(user, "id"));
        bill.addProperty("title", title);
        bill.addProperty("price", Math.round(Math.abs(amount) * 100) / 100.0);
        bill.addProperty("createTime", Posts.now());
        bill.addProperty("remarks", remarks);
        bill.addProperty("inOut", amount >= 0 ? "1" : "2");
        bill.addProperty("num", newId());
        bills.add(bill);
        Profile.rebate(this, user, amount, title);
    }

    /** Adds search coupons to (or, negative, takes them from) the user's and writes the coupon record;
     * 431 when too few are left. */
    public synchronized void tickets(JsonObject user, int num, String remarks) throws Fail {
        int left = user.get("ticketNum").getAsInt() + num;
        if (left < 0) throw new Fail(431, "搜索券不足");
        user.addProperty("ticketNum", left);
        JsonObject record = new JsonObject();
        record.addProperty("userId", str(user, "id"));
        record.addProperty("remarks", remarks);
        record.addProperty("createTime", Posts.now());
        record.addProperty("inOut", num >= 0 ? "1" : "2");
        record.addProperty("num", String.valueOf(Math.abs(num)));
        ticketRecords.add(record);
    }

    /** The payment service's notification that an order was paid (Wallet.paid); the tests play it. */
    public synchronized void paid(String orderNo) throws Fail {
        Wallet.paid(this, orderNo);
    }

    public JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (phone != null && phone.equals(str(user, "phone"))) return user;
        }
        return null;
    }

    JsonObject userByMail(String mail) {
        for (JsonObject user : users.values()) {
            if (mail != null && mail.equals(str(user, "mail"))) return user;
        }
        return null;
    }

    /** A new token for the user; the ones given before stop working. */
    public String signIn(JsonObject user) {
        tokens.values().removeIf(id -> id.equals(str(user, "id")));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        return token;
    }

    public JsonObject userByToken(String token) {
        return users.get(tokens.get(token));
    }

    /** What the app may see of a user. */
    JsonObject view(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : PRIVATE) copy.remove(key);
        return copy;
    }

    /** Sends a fresh six-digit code to a phone or a mailbox (here: the log). */
    void sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(to, code);
        say("code for " + to + ": " + code);
    }

    /** The code sent last to that phone or mailbox; good once. */
    void checkCode(String to, String code) throws Fail {
        if (code == null || !code.equals(codes.get(to))) {
            throw new Fail(400, "验证码错误");
        }
        codes.remove(to);
    }

    /** The operators' action: a frozen account is answered HTTP 441. */
    public void freeze(String phone) {
        userByPhone(phone).addProperty("frozen", true);
    }

    public String lastCode(String to) {
        return codes.get(to);
    }

    JsonObject sysCode(String codeKey) {
        for (JsonElement code : data.getAsJsonArray("sysCodes")) {
            if (code.getAsJsonObject().get("codeKey").getAsString().equals(codeKey)) return code.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The upload voucher, encrypted as the app's AESUtil decrypts it. */
    String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(VOUCHER_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^svc/", "");
            String method = ex.getRequestMethod();
            byte[] body = read(ex.getRequestBody());
            String bucket = data.getAsJsonObject("oss").get("bucketName").getAsString();
            // The image host (IHttpUrl.OSS_URL, here this server) serves the bucket's keys at its root.
            if ("GET".equals(method) && objects.containsKey(bucket + "/" + path)) path = bucket + "/" + path;
            if (path.startsWith(bucket + "/") || path.startsWith("files/")) {
                store(ex, method, path, body);
                return;
            }
            String stamp = ex.getRequestHeaders().getFirst("timestamp");
            String secret = ex.getRequestHeaders().getFirst("apiSecret");
            if (!"1".equals(ex.getRequestHeaders().getFirst("api-version")) || stamp == null
                    || !md5(md5(stamp + COM_NAME)).equals(secret)) {
                send(ex, 411, "{}");
                return;
            }
            Route route = routes.get(method + " " + path);
            if ((method + " " + path).equals(failing)) {
                send(ex, 502, "{}");
                return;
            }
            if (route == null) {
                say("no route " + method + " " + path);
                send(ex, 404, "{}");
                return;
            }
            Req req = new Req();
            parse(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), req.params);
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                req.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String token = ex.getRequestHeaders().getFirst("token");
            req.user = token == null ? null : users.get(tokens.get(token));
            if (route.signedIn && req.user == null) {
                send(ex, 401, "{}");
                return;
            }
            if (req.user != null && req.user.has("frozen") && req.user.get("frozen").getAsBoolean()) {
                send(ex, 441, "{}");
                return;
            }
            JsonObject answer = new JsonObject();
            synchronized (this) {
                try {
                    Object result = route.handler.handle(req);
                    if (result instanceof Raw) {
                        send(ex, 200, gson.toJson(((Raw) result).json));
                        return;
                    }
                    answer.addProperty("code", 200);
                    answer.addProperty("msg", "操作成功");
                    answer.add("data", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
                } catch (Fail fail) {
                    if (fail.code == 401) {
                        send(ex, 401, "{}");
                        return;
                    }
                    answer.addProperty("code", fail.code);
                    answer.addProperty("msg", fail.getMessage());
                    answer.add("data", JsonNull.INSTANCE);
                }
            }
            send(ex, 200, gson.toJson(answer));
        } catch (RuntimeException e) {
            say("error " + e);
            send(ex, 500, "{}");
        }
    }

    /** The object store: PUT and GET of a key. */
    private void store(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if ("PUT".equals(method)) {
            objects.put(path, body);
            say("stored " + path + " (" + body.length + " bytes)");
            ex.getResponseHeaders().add("ETag", "\"" + md5(path) + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (objects.containsKey(path)) {
            byte[] bytes = objects.get(path);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }
}
