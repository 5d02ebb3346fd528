/* Replacement for the SDK's account and payment server (not to be had): plain JDK HTTP server, in memory, on 127.0.0.1. */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account and payment server the SDK talks to: accounts and passwords, guests, auth tokens,
 * email codes, binds, orders and their verification, agreement pages and init data. Every path
 * takes a form POST or a GET query and answers {"code":0,"msg":"","data":...}; code != 0 is an error.
 */
public final class ReplacementServer {

    private static final String[] AGREEMENT_KEYS =
            {"agreement", "privacy", "tsNotAgree", "unRegAgree", "prototalSBCM", "prototalFDML", "opPolicy"};
    /** bindInfo key and the openType code it stands for ("" = no login type of ours). */
    private static final String[][] BIND_KEYS = {
            {"bindFB", "6"}, {"bindGoogle", "8"}, {"bindEmail", "13"}, {"bindVK", "14"}, {"bindPlay", "17"},
            {"bindLine", "11"}, {"bindTwitter", "10"}, {"bindNaver", "9"}, {"bd94hi", ""}, {"bdTapTap", "21"},
            {"bdPPID", ""}, {"signApple", "16"}, {"bdTiktok", "27"}, {"bdKakao", "31"}, {"bdMetasens", "22"},
            {"bdQooApps", "24"}, {"bdTQ", "25"}, {"bdTelegram", "32"}, {"bdEpic", "33"}, {"bdSteam", "39"}};
    private static final Set<String> VERIFY_TYPES = Set.of("SIGNATURE-V3", "SUBSCRIPTIONS-V3", "SINGLEPLAYERGAME-V3");

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject initData;
    private final List<String> goods = new CopyOnWriteArrayList<>(List.of("gold_100", "gold_500", "vip_month"));
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private long nextUid = 100001;
    private long nextOrder = 1;

    private ReplacementServer(HttpServer http) {
        this.http = http;
        this.initData = defaultInitData();
        http.createContext("/", this::handle);
    }

    public static ReplacementServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ReplacementServer server = new ReplacementServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this email (any sendType), or null. */
    public synchronized String lastEmailCode(String email) {
        return lastCodes.get(email.trim().toLowerCase());
    }

    /** The live object /v1/system/init answers; a test may change its fields. */
    public JsonObject initData() {
        return initData;
    }

    /** The live list of goodsIds /v1/system/goodsList answers and createOrder accepts. */
    public List<String> goods() {
        return goods;
    }

    /** The account with this uid or email, or null. */
    public synchronized Account account(String uidOrEmail) {
        Account a = accounts.get(uidOrEmail);
        return a != null ? a : byEmail(uidOrEmail.trim().toLowerCase());
    }

    /** The order with this SDK order number, or null. */
    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (path.startsWith("/secent/") || path.startsWith("/page/")) {
                String[] page = page(path, p);
                if (page == null) {
                    send(ex, 404, "text/html", html("Not found", "No page at " + path));
                } else {
                    send(ex, 200, "text/html", html(page[0], page[1]));
                }
                return;
            }
            JsonObject envelope = new JsonObject();
            int status = 200;
            try {
                JsonElement data = route(path, p, ip);
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "");
                envelope.add("data", data);
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
                if (e.code == 404) status = 404;
            } catch (RuntimeException e) {
                envelope.addProperty("code", 500);
                envelope.addProperty("msg", "Server error: " + e);
                status = 500;
            }
            System.out.println("[server] " + path + " -> " + envelope.get("code") + " " + envelope.get("msg"));
            send(ex, status, "application/json", gson.toJson(envelope));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // JSON paths

    private synchronized JsonElement route(String path, Map<String, String> p, String ip) {
        Account me = path.startsWith("/v1/auth/") ? authed(p.get("authToken")) : null;
        switch (path) {
            case "/v1/system/init": {
                JsonObject data = initData.deepCopy();
                data.addProperty("requestIp", ip);
                return data;
            }
            case "/v1/system/agreement": {
                JsonObject data = new JsonObject();
                for (String key : AGREEMENT_KEYS) data.addProperty(key, baseUrl() + "/page/" + key);
                return data;
            }
            case "/v1/system/goodsList": {
                JsonArray list = new JsonArray();
                for (String id : goods) {
                    JsonObject g = new JsonObject();
                    g.addProperty("goodsId", id);
                    list.add(g);
                }
                return list;
            }
            case "/v1/user/sendMailCode": {
                String email = email(p);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(email + "|" + p.getOrDefault("sendType", ""), code);
                lastCodes.put(email, code);
                // The code is only printed here and kept for lastEmailCode; unlike the real
                // server's sendMailCode, no mail is sent, so the user never receives it.
                System.out.println("[server] mail code for " + email + " (sendType " + p.get("sendType") + "): " + code);
                return new JsonObject();
            }
            case "/v1/user/ckMailCode": {
                String email = email(p);
                String code = required(p, "code");
                String type = p.get("sendType");
                boolean ok = type == null || type.isEmpty()
                        ? sentCodeKey(email, code) != null
                        : code.equals(codes.get(email + "|" + type));
                if (!ok) throw new ApiError(40021, "Wrong verification code");
                return new JsonObject();
            }
            case "/v1/user/registerVisitor": {
                Account a = newAccount(null, ip);
                a.isGuest = true;
                a.name = "Guest" + a.uid;
                a.prereg = "1".equals(p.get("prereg"));
                return loginData(a, "1", true, null);
            }
            case "/v1/user/loginByName": {
                Account a = byEmail(required(p, "username").trim().toLowerCase());
                if (a == null || a.password == null || !a.password.equals(required(p, "password"))) {
                    throw new ApiError(40010, "Wrong account or password");
                }
                return loginData(alive(a), "13", false, null);
            }
            case "/v1/user/registerByMail": {
                String email = p.containsKey("email") ? email(p) : required(p, "username").trim().toLowerCase();
                String password = required(p, "password");
                if (byEmail(email) != null) throw new ApiError(40011, "This email is already registered");
                String codeKey = flag(productConfig(), "regMailVerify") ? checkCode(email, p.get("code")) : null;
                Account a = newAccount(email, ip);
                a.email = email;
                a.password = password;
                a.prereg = "1".equals(p.get("prereg"));
                String invite = p.get("inviteCode");
                if (invite != null && !invite.isEmpty()) a.inviteCode = invite;
                if (codeKey != null) codes.remove(codeKey);
                return loginData(a, "13", true, null);
            }
            case "/v1/user/loginByMailCode": {
                String email = email(p);
                String codeKey = checkCode(email, p.get("code"));
                Account a = byEmail(email);
                boolean created = a == null;
                if (created) {
                    a = newAccount(email, ip);
                    a.email = email;
                }
                alive(a);
                codes.remove(codeKey);
                return loginData(a, "13", created, null);
            }
            case "/v1/user/findPassByEmail": {
                String email = email(p);
                String password = required(p, "newPassword");
                Account a = byEmail(email);
                if (a == null) throw new ApiError(40012, "This email is not registered");
                alive(a);
                codes.remove(checkCode(email, p.get("code")));
                a.password = password;
                return loginData(a, "13", false, null);
            }
            case "/v1/user/autoLogin": {
                Account a = authed(p.get("authToken"));
                String openType = p.get("openType");
                return loginData(a, openType == null || openType.isEmpty() ? a.lastOpenType : openType, false, p.get("authToken"));
            }
            case "/v1/user/userLoginByOtherSdk": {
                String openType = snsType(p);
                String openId = openId(p);
                Account a = byBind(openType, openId);
                boolean created = a == null;
                if (created) {
                    String name = p.getOrDefault("otherAccountName", "");
                    a = newAccount(name.isEmpty() ? openType + "_" + openId : name, ip);
                    a.binds.put(openType, openId);
                    a.bindNames.put(openType, name);
                    a.prereg = "1".equals(p.get("prereg"));
                }
                return loginData(alive(a), openType, created, null);
            }
            case "/v1/user/ckSnsAcct": {
                JsonObject data = new JsonObject();
                Account a = byBind(snsType(p), required(p, "userOpenId"));
                data.addProperty("isBind", a != null && !a.deleted ? 1 : 0);
                return data;
            }
            case "/v1/auth/loginStatus": {
                JsonObject data = new JsonObject();
                data.addProperty("uid", me.uid);
                data.addProperty("isLogin", 1);
                return data;
            }
            case "/v1/auth/getUserInfo": {
                sameUid(p, me);
                JsonObject data = new JsonObject();
                data.addProperty("nickName", me.username());
                data.addProperty("isBindPhone", 0);
                data.addProperty("phone", "");
                data.addProperty("regIp", me.regIp);
                data.addProperty("useWallet", 0);
                data.addProperty("currency", "USD");
                data.addProperty("amount", "0.00");
                return data;
            }
            case "/v1/auth/asyUonline":
                me.heartbeats++;
                return new JsonObject();
            case "/v1/auth/activePlayer": {
                sameUid(p, me);
                String code = p.getOrDefault("activeCode", "").trim();
                if (code.isEmpty()) throw new ApiError(40030, "Please enter an invite code");
                me.inviteCode = code;
                return new JsonObject();
            }
            case "/v1/auth/changePassword": {
                String newPassword = required(p, "newPassword");
                if (me.password == null || !me.password.equals(p.get("oldPassword"))) {
                    throw new ApiError(40013, "The old password is wrong");
                }
                me.password = newPassword;
                return new JsonObject();
            }
            case "/v1/auth/bindMail": {
                String email = email(p);
                if (me.email != null) throw new ApiError(40046, "This account already has an email");
                if (byEmail(email) != null) throw new ApiError(40045, "This email is already bound to another account");
                String codeKey = flag(productConfig(), "closeBdMailVerify") ? null : checkCode(email, p.get("code"));
                if (codeKey != null) codes.remove(codeKey);
                me.email = email;
                String password = p.get("password");
                if (password != null && !password.isEmpty()) me.password = password;
                me.isGuest = false;
                return loginData(me, "13", false, null);
            }
            case "/v1/auth/reBindMail": {
                sameUid(p, me);
                String email = email(p);
                String newEmail = required(p, "newEmail").trim().toLowerCase();
                if (!email.equals(me.email)) throw new ApiError(40047, "This is not the email bound to the account");
                if (!newEmail.contains("@")) throw new ApiError(40002, "Invalid email");
                Account holder = byEmail(newEmail);
                if (holder != null && holder != me) throw new ApiError(40045, "This email is already bound to another account");
                String oldKey = checkCode(email, p.get("code"));
                String newKey = checkCode(newEmail, p.get("newCode"));
                codes.remove(oldKey);
                codes.remove(newKey);
                me.email = newEmail;
                return loginData(me, "13", false, null);
            }
            case "/v1/auth/bindSnsAcct": {
                String openType = snsType(p);
                String openId = openId(p);
                if (me.binds.containsKey(openType)) throw new ApiError(40048, "This account is already bound to that platform");
                if (byBind(openType, openId) != null) throw new ApiError(40049, "That platform account is bound to another account");
                me.binds.put(openType, openId);
                me.bindNames.put(openType, p.getOrDefault("otherAccountName", ""));
                me.isGuest = false;
                return bindInfo(me);
            }
            case "/v1/auth/unbindSnsAcct": {
                String openType = snsType(p);
                if (me.binds.remove(openType) == null) throw new ApiError(40050, "This platform is not bound");
                me.bindNames.remove(openType);
                return bindInfo(me);
            }
            case "/v1/auth/trashAccount":
                sameUid(p, me);
                me.deleted = true;
                System.out.println("[server] account " + me.uid + " deleted");
                return new JsonObject();
            case "/v1/auth/createOrder": {
                String goodsId = required(p, "goodsId");
                String cpOrderNo = required(p, "cpOrderNo");
                if (!goods.contains(goodsId)) throw new ApiError(40060, "Unknown goods: " + goodsId);
                String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", nextOrder++);
                orders.put(orderNo, new Order(orderNo, cpOrderNo, goodsId, p.getOrDefault("amount", ""), me.uid,
                        p.getOrDefault("type", "")));
                JsonObject data = new JsonObject();
                data.addProperty("orderNo", orderNo);
                data.addProperty("goodsId", goodsId);
                return data;
            }
            case "/v1/auth/verifyPurchase":
                return verifyPurchase(p, me);
            case "/v1/auth/queryOrder": {
                String cpOrderNo = required(p, "cpOrderNo");
                Order found = null;
                for (Order o : orders.values()) {
                    if (o.uid.equals(me.uid) && o.cpOrderNo.equals(cpOrderNo) && (found == null || !found.paid)) found = o;
                }
                if (found == null) throw new ApiError(40061, "Order not found");
                JsonObject data = new JsonObject();
                data.addProperty("resultCode", found.paid ? 1 : 0);
                data.addProperty("orderNo", found.orderNo);
                return data;
            }
            default:
                throw new ApiError(404, "Unknown path " + path);
        }
    }

    private JsonElement verifyPurchase(Map<String, String> p, Account me) {
        String type = required(p, "type");
        if (!VERIFY_TYPES.contains(type)) throw new ApiError(40062, "Unknown purchase type " + type);
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(required(p, "purchase")).getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) throw e;
            throw new ApiError(40063, "Malformed purchase data");
        }
        String orderNo = string(purchase, "obfuscatedProfileId");
        String param = p.getOrDefault("orderNo", "");
        if (orderNo.isEmpty()) orderNo = param;
        if (orderNo.isEmpty() || (!param.isEmpty() && !param.equals(orderNo))) {
            throw new ApiError(40064, "The purchase does not name this order");
        }
        Order order = orders.get(orderNo);
        if (order == null || !order.uid.equals(me.uid)) throw new ApiError(40061, "Order not found");
        if (order.paid) throw new ApiError(40065, "Order already paid");
        String token = string(purchase, "purchaseToken");
        if (token.isEmpty()) throw new ApiError(40063, "Purchase has no purchaseToken");
        if (usedPurchaseTokens.contains(token)) throw new ApiError(40066, "Purchase already used");
        List<String> products = new ArrayList<>();
        if (purchase.has("productId")) products.add(string(purchase, "productId"));
        if (purchase.has("productIds")) purchase.getAsJsonArray("productIds").forEach(e -> products.add(e.getAsString()));
        if (!products.isEmpty() && !products.contains(order.goodsId)) {
            throw new ApiError(40067, "The purchase is not for " + order.goodsId);
        }
        if (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() != 0) {
            throw new ApiError(40068, "The purchase is not completed");
        }
        usedPurchaseTokens.add(token);
        order.paid = true;
        order.purchaseToken = token;
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.orderNo);
        data.addProperty("cpOrderNo", order.cpOrderNo);
        data.addProperty("goodsId", order.goodsId);
        return data;
    }

    // ---------------------------------------------------------------------------------------------
    // Web pages: {title, text}, or null when there is no such page

    private synchronized String[] page(String path, Map<String, String> p) {
        switch (path) {
            case "/secent/uorderCent": {
                try {
                    String data = new String(Base64.getDecoder().decode(p.getOrDefault("data", "")),
                            StandardCharsets.UTF_8);
                    JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
                    String productCode = string(obj, "productCode");
                    String uid = string(obj, "uid");
                    String sign = md5("productCode=" + productCode + "&uid=" + uid + "&REDEEM_SIGN_KEY");
                    if (!sign.equalsIgnoreCase(p.getOrDefault("sign", "")) || !accounts.containsKey(uid)) {
                        return new String[]{"Redeem code", "Invalid request."};
                    }
                    return new String[]{"Redeem code", "Redeem a code for player " + uid + "."};
                } catch (RuntimeException e) {
                    return new String[]{"Redeem code", "Invalid request."};
                }
            }
            case "/secent/czPtb": {
                String uid = tokens.get(p.getOrDefault("authToken", ""));
                if (uid != null && accounts.get(uid).deleted) uid = null;
                return new String[]{"Top up", uid == null ? "Please log in first." : "Top up for player " + uid + "."};
            }
            default:
                for (String key : AGREEMENT_KEYS) {
                    // Every agreement page is one fixed sentence naming its key, where the real
                    // server's pages hold the game's actual terms and policies.
                    if (path.equals("/page/" + key)) return new String[]{key, "The " + key + " text of this game."};
                }
                return null;
        }
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    private Account newAccount(String name, String ip) {
        Account a = new Account(String.valueOf(nextUid++), name);
        a.regIp = ip;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email.equals(a.email)) return a;
        }
        return null;
    }

    private Account byBind(String openType, String openId) {
        for (Account a : accounts.values()) {
            if (openId.equals(a.binds.get(openType))) return a;
        }
        return null;
    }

    private Account authed(String token) {
        String uid = token == null ? null : tokens.get(token);
        if (uid == null) throw new ApiError(40001, "Not logged in");
        return alive(accounts.get(uid));
    }

    private static Account alive(Account a) {
        if (a.deleted) throw new ApiError(40082, "This account has been deleted.");
        return a;
    }

    private static void sameUid(Map<String, String> p, Account me) {
        String uid = p.getOrDefault("uid", "");
        if (!uid.isEmpty() && !uid.equals(me.uid)) throw new ApiError(40003, "uid does not match the login");
    }

    /** Checks a code sent to this email (of any sendType) and returns its key, to remove once used. */
    private String checkCode(String email, String code) {
        if (code == null || code.isEmpty()) throw new ApiError(40020, "Please enter the verification code");
        String key = sentCodeKey(email, code);
        if (key == null) throw new ApiError(40021, "Wrong verification code");
        return key;
    }

    /** The key of this code among those sent to this email (of any sendType), or null. */
    private String sentCodeKey(String email, String code) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().startsWith(email + "|") && e.getValue().equals(code)) return e.getKey();
        }
        return null;
    }

    private JsonObject loginData(Account a, String openType, boolean isNew, String token) {
        if (token == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            token = HexFormat.of().formatHex(bytes);
            tokens.put(token, a.uid);
        }
        a.lastOpenType = openType;
        JsonObject user = new JsonObject();
        user.addProperty("uid", a.uid);
        user.addProperty("username", a.username());
        user.addProperty("mobile", "");
        user.addProperty("displayUid", a.uid);
        user.addProperty("openType", openType);
        user.addProperty("isGuest", a.isGuest ? 1 : 0);
        user.addProperty("isNewUser", isNew ? 1 : 0);
        user.addProperty("isTrash", a.deleted ? 1 : 0);
        user.addProperty("pushToken", "");
        user.addProperty("fbName", a.bindNames.getOrDefault("6", ""));
        user.addProperty("token", token);
        user.add("bindInfo", bindInfo(a));
        user.addProperty("prereg", a.prereg ? 1 : 0);
        JsonObject regInvite = productConfig().getAsJsonObject("regInvite");
        boolean needActive = regInvite != null && flag(regInvite, "isOpen") && a.inviteCode == null;
        user.addProperty("needActive", needActive ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("authToken", token);
        data.add("userData", user);
        data.addProperty("tips", "");
        data.addProperty("tipsId", 0);
        data.addProperty("checkRealName", 0);
        return data;
    }

    private static JsonObject bindInfo(Account a) {
        JsonObject info = new JsonObject();
        for (String[] key : BIND_KEYS) {
            String type = key[1];
            String id = "13".equals(type) ? a.email : a.binds.get(type);
            String name = "13".equals(type) ? a.email : a.bindNames.get(type);
            JsonObject item = new JsonObject();
            item.addProperty("isBind", id != null ? 1 : 0);
            item.addProperty("otherAccountName", name == null ? "" : name);
            item.addProperty("bid", id != null ? Integer.parseInt(type) : 0);
            item.addProperty("buid", id == null ? "" : id);
            info.add(key[0], item);
        }
        return info;
    }

    // ---------------------------------------------------------------------------------------------
    // Params and init data

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) throw new ApiError(40002, "Missing parameter " + name);
        return value;
    }

    private static String email(Map<String, String> p) {
        String email = required(p, "email").trim().toLowerCase();
        if (!email.contains("@")) throw new ApiError(40002, "Invalid email");
        return email;
    }

    /** The openType param, which must be a third-party platform with a bindInfo key. */
    private static String snsType(Map<String, String> p) {
        String openType = required(p, "openType");
        for (String[] key : BIND_KEYS) {
            if (key[1].equals(openType) && !"13".equals(openType)) return openType;
        }
        throw new ApiError(40004, "Unsupported openType " + openType);
    }

    /** The userOpenId param; providers whose client knows no user id (TikTok, Steam send "null") are told apart by their token. */
    private static String openId(Map<String, String> p) {
        String openId = p.getOrDefault("userOpenId", "");
        if (openId.isEmpty() || openId.equals("null")) openId = required(p, "access_token");
        return openId;
    }

    private static String string(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject productConfig() {
        return initData.getAsJsonObject("productConfig");
    }

    /** A 0/1, boolean or "1"/"true" field read as a flag. */
    private static boolean flag(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive v = e.getAsJsonPrimitive();
        if (v.isBoolean()) return v.getAsBoolean();
        if (v.isNumber()) return v.getAsInt() != 0;
        return "1".equals(v.getAsString()) || "true".equalsIgnoreCase(v.getAsString());
    }

    private static JsonObject defaultInitData() {
        JsonObject version = new JsonObject();
        version.addProperty("versionName", "");
        version.addProperty("versionNo", 0);
        version.addProperty("versionUrl", "");
        version.addProperty("updateTime", 0);
        version.addProperty("isMust", 0);
        version.addProperty("updateTips", "");

        JsonObject regInvite = new JsonObject();
        regInvite.addProperty("isOpen", 0);
        JsonObject af = new JsonObject();
        af.addProperty("devKey", "");
        af.addProperty("environment", 0);
        JsonObject aihelp = new JsonObject();
        aihelp.addProperty("appkey", "");
        aihelp.addProperty("domain", "");
        aihelp.addProperty("appid", "");
        JsonObject adjust = new JsonObject();
        adjust.addProperty("appToken", "");
        adjust.addProperty("environment", 0);
        JsonObject evtTool = new JsonObject();
        evtTool.add("af", af);
        evtTool.add("aihelp", aihelp);
        evtTool.add("adjust", adjust);
        JsonObject trash = new JsonObject();
        trash.addProperty("splitDays", "7");
        trash.addProperty("trashMaxNum", "3");
        trash.addProperty("trashCdTime", "15");
        trash.addProperty("trashUrl", "");
        trash.addProperty("trashTip", "");

        // useServiceCenter and isShowFloat are left out: their adapters' truth values are unknown,
        // so the client keeps its defaults (false) unless a test sets them.
        JsonObject config = new JsonObject();
        config.add("regInvite", regInvite);
        config.addProperty("noticeNode", 0);
        config.addProperty("serviceInfo", "");
        config.addProperty("showShare", 0);
        config.addProperty("logEvtReport", 0);
        config.addProperty("noFirebaseLog", 0);
        config.addProperty("single_play", 0);
        config.addProperty("initCZurl", 0);
        config.addProperty("adZhifuSwt", 0);
        config.addProperty("regMailVerify", 1);
        config.addProperty("pycenttype", 0);
        config.addProperty("guestShowBind", 1);
        config.addProperty("onGoToPUrl", 0);
        config.addProperty("onGoToPUrlData", "");
        config.add("evtTool", evtTool);
        config.addProperty("czPtb", 0);
        config.addProperty("comoBanner", 0);
        config.addProperty("closeBdMailVerify", 0);
        config.add("trashUserConf", trash);
        config.addProperty("trashTime", 15);
        config.addProperty("openOpPolicy", 0);

        JsonObject nodes = new JsonObject();
        nodes.addProperty("deleteAccount", 1);
        nodes.addProperty("serverInfo", 0);
        nodes.add("serverInfoData", new JsonArray());
        nodes.addProperty("removeEmail", 0);

        JsonArray loginTypes = new JsonArray();
        for (String type : new String[]{"1", "13", "8", "6"}) loginTypes.add(type);

        JsonObject data = new JsonObject();
        data.add("version", version);
        data.add("productConfig", config);
        data.addProperty("isNotGift", 0);
        data.addProperty("showShare", 0);
        data.addProperty("requestIp", "");
        data.addProperty("showDiscount", 0);
        data.add("nodes", nodes);
        data.add("loginTypes", loginTypes);
        data.addProperty("countryCode", "US");
        data.addProperty("first_install", 0);
        data.addProperty("clientOSSType", 0);
        return data;
    }

    /** An error answered as the envelope's code and msg. */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
