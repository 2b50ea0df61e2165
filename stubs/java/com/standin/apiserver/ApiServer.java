/*
 * Stand-in for the app's own API server, which cannot be had. A small HTTPS server (JDK HttpsServer,
 * TLS 1.2, certificate signed by the CA in src/main/assets/help.html) that keeps devices, accounts,
 * sessions, SMS codes, QR requests, lines, connect sessions, notifications, orders and charges in
 * memory and answers the paths of com.brivotra.shadowsocks.api.ApiService. Lines, routes, goods and
 * the other fixed content come from stubs/apiserver/data.json. Payments are never verified here:
 * a charge or store purchase stays unpaid unless a test marks it paid. Each line has its
 * shadowsocks server: Debian's ss-server (package shadowsocks-libev) on the line's address and
 * port, with the method and password the connect reply gives; close() stops them.
 * Start in the app's JVM with ApiServer.start(18443) and stop it with close(), or run main()
 * (optional port argument).
 */
package com.standin.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class ApiServer implements AutoCloseable {
    public static final String SESSION_COOKIE = "ABS_FOBWIFISS";
    static final int MAX_DEVICES = 3;
    static final String LINE_METHOD = "aes-256-gcm";
    private static ApiServer running;

    private final HttpsServer server;
    private final JsonObject data;
    private final HttpServer imageServer;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();        // device uuid -> account
    private final Map<String, Integer> sessions = new HashMap<>();       // session id -> account
    private final Map<String, String> smsCodes = new HashMap<>();        // cc|phone -> last code sent
    private final Map<String, Qr> qrs = new HashMap<>();
    private final Map<String, Integer> tickets = new HashMap<>();        // one-time QR login tickets
    private final Map<String, Integer> resetTokens = new HashMap<>();
    private final Map<String, Connect> connects = new HashMap<>();       // boost session -> connect
    private final Map<String, Set<Integer>> reads = new HashMap<>();     // reader -> read notification ids
    private final Map<Integer, Charge> charges = new HashMap<>();
    private final Set<String> paidPurchases = new HashSet<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<Integer, String> linePasswords = new HashMap<>();
    private final Map<Integer, Process> lineServers = new HashMap<>();
    private boolean regionForbidden;
    private int nextId = 1;

    static class Account {
        int id;
        String username, password, email, cc, phone;
        boolean deviceLogin, realname, emailVerified, pro, planOff;
        long expireAt; // epoch seconds
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
    }

    static class Qr {
        String id, device, state = "waiting", ticket;
        long expireAt;
    }

    static class Connect {
        int lineId, accountId;
        String mac;
    }

    static class Charge {
        int id, accountId;
        JsonObject order;
        boolean paid;
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, path, sid;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Account account;
        String setCookie;
    }

    public static synchronized ApiServer start(int port) throws Exception {
        // another run on this machine may still hold the port for a while: wait for it
        for (long end = System.currentTimeMillis() + 180000; running == null; ) {
            try {
                running = new ApiServer(port, new File(System.getProperty("apiserver.dir", "stubs/apiserver")));
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        return running;
    }

    public static synchronized ApiServer get() {
        return running;
    }

    @Override
    public void close() {
        synchronized (ApiServer.class) {
            for (int id : new ArrayList<>(lineServers.keySet())) {
                stopLine(id);
            }
            server.stop(0);
            imageServer.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18443);
        System.out.println("stand-in API server on https://localhost:" + running.server.getAddress().getPort() + "/");
    }

    private ApiServer(int port, File dir) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        // Under Robolectric the app's TLS runs on Conscrypt, and its handshakes with the JDK's own
        // server engine break off; this side then uses Conscrypt too, when it is on the class path.
        Provider conscrypt = null;
        try {
            conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (Throwable ignored) {
        }
        SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLSv1.2", conscrypt) : SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), null, null);
        // images (the banner) and the help and support pages go out over plain HTTP on the next
        // port: the image loader keeps to the system's trusted CAs, which do not hold this server's
        File images = new File(dir, "static");
        imageServer = HttpServer.create(new InetSocketAddress("localhost", port + 1), 0);
        imageServer.createContext("/static/", ex -> {
            File file = new File(images, new File(ex.getRequestURI().getPath()).getName());
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
            ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        imageServer.start();
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (java.net.BindException e) {
            imageServer.stop(0);
            throw e;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::handle);
        server.start();
        try {
            startLines();
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    /** Starts each line's ss-server and waits until it listens; a port in use is a BindException. */
    private void startLines() throws Exception {
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            int id = line.get("id").getAsInt(), port = line.get("port").getAsInt();
            String ip = line.get("ipaddr").getAsString();
            linePasswords.put(id, token().substring(0, 16));
            Process p = new ProcessBuilder("ss-server", "-s", ip, "-p", String.valueOf(port), "-k", linePasswords.get(id), "-m", LINE_METHOD, "-u")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            lineServers.put(id, p);
            for (long end = System.currentTimeMillis() + 10000; !listening(ip, port); Thread.sleep(50)) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    throw new java.net.BindException("ss-server of line " + id + " does not listen on " + ip + ":" + port);
                }
            }
        }
    }

    private static boolean listening(String ip, int port) {
        try (java.net.Socket s = new java.net.Socket()) {
            s.connect(new InetSocketAddress(ip, port), 500);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    // ---- calls a test makes, as the outside world would (an SMS inbox, a payment provider, an admin) ----

    public synchronized String smsCode(String cc, String phone) {
        return smsCodes.get(cc + "|" + phone);
    }

    public synchronized void markChargePaid(int chargeId) {
        Charge c = charges.get(chargeId);
        if (c != null && !c.paid) {
            // as on a real payment, the order's goods are delivered to the account
            c.paid = true;
            c.order.addProperty("state", "delivered");
            deliver(accounts.get(c.accountId), c.order.getAsJsonObject("goods"));
        }
    }

    public synchronized void markPurchasePaid(String purchaseToken) {
        paidPurchases.add(purchaseToken);
    }

    public synchronized void setExpiry(int userId, long expireAtSeconds) {
        accounts.get(userId).expireAt = expireAtSeconds;
    }

    /** A new build of the app is released: update-info answers with it. */
    public synchronized void publishBuild(int version, String whatsNew) {
        data.getAsJsonObject("update_info").addProperty("version", version);
        data.getAsJsonObject("update_info").addProperty("whatsnew", whatsNew);
    }

    public synchronized void setRegionForbidden(boolean forbidden) {
        regionForbidden = forbidden;
    }

    public synchronized int connectCount(int lineId) {
        int n = 0;
        for (Connect c : connects.values()) {
            if (c.lineId == lineId) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** Takes a line's server down, as its operator would: nothing listens on its port any more. */
    public synchronized void stopLine(int lineId) {
        Process p = lineServers.remove(lineId);
        if (p != null) {
            p.destroy();
            p.onExit().join();
        }
    }

    // ---- transport ----

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            // the path as it was sent: a path that starts with "//" names no host here
            r.path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/{2,}", "/");
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    }
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            String text = buf.toString("UTF-8").trim();
            if (text.startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
            }
            r.sid = sessionId(ex);
            JsonObject reply;
            int httpCode = 200;
            synchronized (this) {
                r.account = r.sid != null && sessions.containsKey(r.sid) ? accounts.get(sessions.get(r.sid)) : null;
                reply = regionForbidden ? err(-1, "Service is not available in your region") : route(r);
            }
            if (reply == null) {
                httpCode = 404;
                reply = err(404, "Not found");
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + r.setCookie + "; Path=/; Max-Age=31536000");
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(httpCode, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            try {
                byte[] out = err(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String sessionId(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        return kv[1];
                    }
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) {
            return auth.substring(7).trim();
        }
        return null;
    }

    private static JsonObject ok(JsonObject o) {
        o.addProperty("status", "ok");
        o.addProperty("code", 0);
        return o;
    }

    /** A reply holding a copy of one member of data.json under its own name. */
    private JsonObject withCopy(String name) {
        JsonObject o = new JsonObject();
        o.add(name, data.get(name).deepCopy());
        return ok(o);
    }

    private static JsonObject ok() {
        return ok(new JsonObject());
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("error", msg);
        return o;
    }

    private static final JsonObject LOGIN_REQUIRED = err(20001, "Require login");

    private String str(Req r, String key) {
        String v = r.body.has(key) && !r.body.get(key).isJsonNull() ? r.body.get(key).getAsString() : r.query.get(key);
        // the app sends a calling code with or without its leading "+" (UserPhoneInput's default is "+86")
        return "cc".equals(key) && v != null && v.startsWith("+") ? v.substring(1) : v;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- routing ----

    private JsonObject route(Req r) throws java.io.IOException {
        String p = r.path;
        boolean post = r.method.equals("POST");
        switch (p) {
            case "/api/1/app/user/register": return register(r);
            case "/api/1/login": return login(r);
            case "/api/1/logout": return logout(r);
            case "/api/1/user/misc-info": return r.account == null ? LOGIN_REQUIRED : misc(r.account);
            case "/api/1/user/delete": return deleteAccount(r);
            case "/api/1/user/smscode":
            case "/api/1/user/smscode2": return sendSms(r);
            case "/api/1/user/setup": return setup(r);
            case "/api/1/user/binding": return bind(r);
            case "/api/1/user/email": return verifyEmail(r);
            case "/api/1/user/set-password": return setPassword(r);
            case "/api/1/user/change-password": return changePassword(r);
            case "/api/1/user/forget-password": return forgetPassword(r);
            case "/api/1/user/reset-password": return resetPassword(r);
            case "/api/1/user/qr/req": return qrRequest(r);
            case "/api/1/user/qr/scan": return post ? qrConfirm(r) : qrScan(r);
            case "/api/1/user/qr/check": return qrCheck(r);
            case "/api/1/lines": return lines(r);
            case "/api/1/route-info": return routeInfo(r);
            case "/api/2/line/fperf": return fperfLines();
            case "/api/1/app/notifications": return notifications(r);
            case "/api/1/app/notifications/read": return readNotification(r);
            case "/api/1/app/experience-plan": return expPlan(r);
            case "/api/2/captcha": return ok();
            case "/api/1/app/calling-code": return callingCodes();
            case "/api/1/menus": return withArray("menus", "menus");
            case "/api/1/app/static-data": return ok(data.getAsJsonObject("app_info").deepCopy());
            case "/api/1/app/update-info": return withCopy("update_info");
            case "/api/1/app/links": return ok(data.getAsJsonObject("links").deepCopy());
            case "/api/1/app/ads": return withArray("ad_list", "ads");
            case "/api/1/app/sts": return sts();
            case "/api/1/fperf": return fperf(r);
            case "/api/1/app/appwall": return withEmpty("apps");
            case "/api/2/internal-ads": return withArray("list", "banners");
            case "/api/1/sponsors": return withArray("sponsors", "sponsors");
            case "/api/1/app/feedback": return ok();
            case "/api/1/ip": return ip();
            case "/api/1/goods": return withArray("goods", "goods");
            case "/api/1/orders": return post ? createOrder(r) : orders(r);
            case "/api/1/charges":
            case "/api/2/charges": return createCharge(r);
            case "/api/1/charges/play": return play(r);
            case "/api/1/charges/subscription/transactions": return transactions(r);
            default:
        }
        if (p.startsWith("/api/2/line/connect/")) {
            return connect(r, Integer.parseInt(p.substring(p.lastIndexOf('/') + 1)));
        }
        if (p.startsWith("/api/2/line/disconnect/")) {
            return disconnect(r);
        }
        if (p.startsWith("/api/1/charges/")) {
            return charge(r, Integer.parseInt(p.substring(p.lastIndexOf('/') + 1)));
        }
        return null;
    }

    // ---- accounts ----

    private Account newAccount() {
        Account a = new Account();
        a.id = nextId++;
        a.expireAt = now() + data.get("trial_days").getAsInt() * 86400L;
        accounts.put(a.id, a);
        return a;
    }

    private Account findByPhone(String cc, String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone) && (cc == null || cc.equals(a.cc))) {
                return a;
            }
        }
        return null;
    }

    /** An account name: the generated user name, the email or the phone number. */
    private Account findByName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && (name.equals(a.username) || name.equalsIgnoreCase(a.email) || name.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    private boolean checkSms(String cc, String phone, String code) {
        return code != null && code.equals(smsCodes.get(cc + "|" + phone)) && smsCodes.remove(cc + "|" + phone) != null;
    }

    private JsonObject register(Req r) {
        String device = str(r, "id");
        if (empty(device)) {
            return err(40000, "Missing device id");
        }
        Account a = devices.containsKey(device) ? accounts.get(devices.get(device)) : null;
        if (a != null && !a.deviceLogin) {
            // this device's account has been bound: the user has to log in with it
            JsonObject o = err(40007, "This device is already registered, please log in");
            o.addProperty("email", a.email);
            o.addProperty("phone", a.phone);
            o.addProperty("cc", a.cc);
            return o;
        }
        if (a == null) {
            a = newAccount();
            a.deviceLogin = true;
            a.username = "device" + a.id + "@device.local";
            a.password = token().substring(0, 12);
            devices.put(device, a.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", a.username);
        o.addProperty("password", a.password);
        return ok(o);
    }

    private JsonObject login(Req r) {
        Account a;
        String ticket = str(r, "ticket");
        String password = str(r, "password");
        if (!empty(ticket)) {
            Integer id = tickets.remove(ticket);
            a = id == null ? null : accounts.get(id);
            if (a == null) {
                return err(40005, "The login ticket is not valid");
            }
        } else if (!empty(str(r, "sms_code"))) {
            if (!checkSms(str(r, "cc"), str(r, "phone"), str(r, "sms_code"))) {
                return err(40006, "Wrong verification code");
            }
            a = findByPhone(str(r, "cc"), str(r, "phone"));
            if (a == null) {
                return err(40004, "No account with this phone number");
            }
        } else {
            a = !empty(str(r, "phone")) ? findByPhone(str(r, "cc"), str(r, "phone"))
                    : findByName(!empty(str(r, "email")) ? str(r, "email") : str(r, "username"));
            if (a == null || password == null || !password.equals(a.password)) {
                return err(40004, "Wrong account or password");
            }
        }
        // a session the client already holds is moved to the new account, as cookie sessions do
        String sid = r.sid != null && sessions.containsKey(r.sid) ? r.sid : token();
        sessions.put(sid, a.id);
        r.setCookie = sid;
        JsonObject o = misc(a);
        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("token_type", "Bearer");
        tokenInfo.addProperty("access_token", sid);
        tokenInfo.addProperty("exp", now() + 365 * 86400L);
        o.add("token", tokenInfo);
        return o;
    }

    private JsonObject misc(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", a.id);
        o.addProperty("nick", a.phone != null ? a.phone : a.email != null ? a.email : "User" + a.id);
        o.addProperty("expired", a.expireAt <= now());
        o.addProperty("expire_at_time", a.expireAt);
        o.addProperty("expire_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.expireAt * 1000)));
        o.addProperty("remaining_seconds", Math.max(0, a.expireAt - now()));
        o.addProperty("email", a.email);
        o.addProperty("email_verified", a.emailVerified);
        o.addProperty("phone", a.phone);
        o.addProperty("cc", a.cc);
        o.addProperty("is_realname", a.realname);
        // device accounts may connect during a grace period before a phone is bound
        o.addProperty("realname_grace_state", a.deviceLogin && !a.realname ? 1 : 0);
        o.addProperty("password_setup", !a.deviceLogin && a.password != null);
        o.addProperty("is_device_login", a.deviceLogin);
        o.addProperty("is_pro_user", a.pro);
        // no goods here remove the ads alone
        o.addProperty("ads_free", false);
        o.addProperty("transocks_id", a.id);
        return ok(o);
    }

    private JsonObject logout(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        sessions.remove(r.sid);
        return ok();
    }

    private JsonObject deleteAccount(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        accounts.remove(r.account.id);
        sessions.values().removeIf(id -> id == r.account.id);
        devices.values().removeIf(id -> id == r.account.id);
        return ok();
    }

    private JsonObject sendSms(Req r) {
        String cc = str(r, "cc"), phone = str(r, "phone");
        if (empty(cc) || empty(phone) || !phone.matches("\\d{5,15}") || !cc.matches("\\d{1,4}")) {
            return err(40008, "Invalid phone number");
        }
        // No SMS goes out here: the code only waits in smsCodes until a test reads it with
        // smsCode, in place of the phone's inbox.
        smsCodes.put(cc + "|" + phone, String.format("%06d", random.nextInt(1000000)));
        JsonObject o = new JsonObject();
        Account a = findByPhone(cc, phone);
        o.addProperty("realname_grace_state", a != null && a.realname ? 0 : 1);
        return ok(o);
    }

    private JsonObject setup(Req r) {
        String cc = str(r, "cc"), phone = str(r, "phone"), password = str(r, "password");
        if (empty(password) || password.length() < 6) {
            return err(40009, "The password is too short");
        }
        if (findByPhone(cc, phone) != null) {
            return err(40010, "This phone number is already registered");
        }
        if (!checkSms(cc, phone, str(r, "sms_code"))) {
            return err(40006, "Wrong verification code");
        }
        Account a;
        if ("setup".equals(str(r, "action"))) {
            if (r.account == null) {
                return LOGIN_REQUIRED;
            }
            a = r.account;
        } else {
            a = newAccount();
        }
        a.deviceLogin = false;
        a.cc = cc;
        a.phone = phone;
        a.realname = true;
        a.password = password;
        if (!empty(str(r, "email"))) {
            a.email = str(r, "email");
        }
        return ok();
    }

    private JsonObject bind(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        Account a = r.account;
        if ("email".equals(str(r, "action"))) {
            String email = str(r, "email");
            if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return err(40011, "Invalid email address");
            }
            Account other = findByName(email);
            if (other != null && other != a) {
                return err(40012, "This email is already bound to another account");
            }
            a.email = email;
            a.emailVerified = false;
            return ok();
        }
        String cc = str(r, "cc"), phone = str(r, "phone");
        Account other = findByPhone(cc, phone);
        if (other != null && other != a) {
            return err(40010, "This phone number is already bound to another account");
        }
        if (!checkSms(cc, phone, str(r, "sms_code"))) {
            return err(40006, "Wrong verification code");
        }
        a.cc = cc;
        a.phone = phone;
        a.realname = true;
        return ok();
    }

    private JsonObject verifyEmail(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        String email = str(r, "email");
        if (empty(email) || !email.equalsIgnoreCase(r.account.email)) {
            return err(40013, "This email is not bound to the account");
        }
        // the mail a real server would send; opening its link verifies the address
        mails.add(email);
        // Verified at once here, with no link to open as the real mail would need.
        r.account.emailVerified = true;
        return ok();
    }

    private JsonObject setPassword(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        String password = str(r, "password");
        if (empty(password) || password.length() < 6) {
            return err(40009, "The password is too short");
        }
        if (r.account.phone == null && r.account.email == null) {
            return err(40014, "Bind a phone number or an email first");
        }
        r.account.password = password;
        r.account.deviceLogin = false;
        return ok();
    }

    private JsonObject changePassword(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        String newPassword = str(r, "newpassword1");
        if (!r.account.password.equals(str(r, "password"))) {
            return err(40004, "Wrong password");
        }
        if (empty(newPassword) || newPassword.length() < 6 || !newPassword.equals(str(r, "newpassword2"))) {
            return err(40009, "The new passwords do not match or are too short");
        }
        r.account.password = newPassword;
        return ok();
    }

    private JsonObject forgetPassword(Req r) {
        Account a;
        if ("email".equals(str(r, "type"))) {
            a = findByName(str(r, "email"));
            if (a == null || a.email == null) {
                return err(40004, "No account with this email");
            }
            // Nothing is mailed: the address only joins mails() for a test to read.
            mails.add(a.email);
        } else {
            if (!checkSms(str(r, "cc"), str(r, "phone"), str(r, "sms_code"))) {
                return err(40006, "Wrong verification code");
            }
            a = findByPhone(str(r, "cc"), str(r, "phone"));
            if (a == null) {
                return err(40004, "No account with this phone number");
            }
        }
        String t = token();
        resetTokens.put(t, a.id);
        JsonObject reset = new JsonObject();
        reset.addProperty("token", t);
        reset.addProperty("exptime", now() + 3600);
        JsonObject o = new JsonObject();
        o.add("reset_token", reset);
        o.addProperty("mailing", "email".equals(str(r, "type")));
        return ok(o);
    }

    private JsonObject resetPassword(Req r) {
        Integer id = resetTokens.remove(str(r, "token"));
        String password = str(r, "newpassword");
        if (id == null || !accounts.containsKey(id)) {
            return err(40005, "The reset link is not valid");
        }
        if (empty(password) || password.length() < 6) {
            return err(40009, "The password is too short");
        }
        accounts.get(id).password = password;
        return ok();
    }

    // ---- QR login: a new device asks for a code, a logged-in device scans and confirms it ----

    private JsonObject qrJson(Qr q) {
        JsonObject o = new JsonObject();
        o.addProperty("qrid", q.id);
        o.addProperty("device", q.device);
        o.addProperty("expire_at", q.expireAt);
        return ok(o);
    }

    private JsonObject qrRequest(Req r) {
        Qr q = new Qr();
        q.id = token();
        q.device = r.query.getOrDefault("device", "Android");
        q.expireAt = now() + 300;
        qrs.put(q.id, q);
        return qrJson(q);
    }

    private Qr liveQr(Req r) {
        Qr q = qrs.get(str(r, "qrid"));
        return q != null && q.expireAt > now() ? q : null;
    }

    private JsonObject qrScan(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        Qr q = liveQr(r);
        if (q == null) {
            return err(40015, "The QR code has expired");
        }
        q.state = "scanned";
        return qrJson(q);
    }

    private JsonObject qrConfirm(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        Qr q = liveQr(r);
        if (q == null || !"confirm".equals(str(r, "action"))) {
            return err(40015, "The QR code has expired");
        }
        q.state = "confirmed";
        q.ticket = token();
        tickets.put(q.ticket, r.account.id);
        return ok();
    }

    private JsonObject qrCheck(Req r) {
        Qr q = qrs.get(str(r, "qrid"));
        if (q == null) {
            return err(40015, "The QR code has expired");
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", q.expireAt <= now() && q.ticket == null ? "expired" : q.state);
        o.addProperty("ticket", q.ticket);
        o.addProperty("expire_at", q.expireAt);
        return ok(o);
    }

    // ---- lines and connect ----

    private JsonObject line(int id) {
        for (JsonElement e : data.getAsJsonArray("lines")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lines(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonObject o = new JsonObject();
        o.add("lines", data.getAsJsonArray("lines").deepCopy());
        o.add("key", new JsonObject());
        return ok(o);
    }

    private JsonObject connect(Req r, int lineId) {
        Account a = r.account;
        if (a == null) {
            return LOGIN_REQUIRED;
        }
        JsonObject line = line(lineId);
        if (line == null) {
            return err(40016, "No such line");
        }
        // an expired account still gets the free lines
        if (a.expireAt <= now() && !line.get("isFree").getAsBoolean()) {
            return err(40021, "Membership Expired");
        }
        if (!line.get("isFree").getAsBoolean() && !a.pro) {
            return err(40017, "This line is for members only");
        }
        String mac = str(r, "mac");
        Set<String> macs = new HashSet<>();
        for (Connect c : connects.values()) {
            if (c.accountId == a.id) {
                macs.add(c.mac);
            }
        }
        macs.add(mac);
        if (macs.size() > MAX_DEVICES) {
            return err(20010, "Too many devices are connected with this account");
        }
        String proto = str(r, "proto") == null ? "SS" : str(r, "proto");
        String session = token();
        Connect c = new Connect();
        c.lineId = lineId;
        c.accountId = a.id;
        c.mac = mac;
        connects.put(session, c);
        JsonObject boost = new JsonObject();
        boost.addProperty("server", line.get("ipaddr").getAsString());
        boost.addProperty("port", line.get("port").getAsInt());
        boost.addProperty("password", linePasswords.get(lineId));
        boost.addProperty("method", LINE_METHOD);
        boost.addProperty("line_id", String.valueOf(lineId));
        boost.addProperty("protocol", proto);
        boost.addProperty("timeout", 600);
        if ("SSW".equals(proto) && line.has("sswURL")) {
            boost.addProperty("url", line.get("sswURL").getAsString());
            boost.addProperty("enableMpx", true);
        }
        if ("GTS".equals(proto)) {
            boost.addProperty("token", session);
            boost.addProperty("net", "10.7.0.2/24");
            boost.addProperty("gateway", "10.7.0.1");
            boost.addProperty("mTU", 1400);
        }
        JsonObject config = new JsonObject();
        config.add("SSW".equals(proto) ? "SSWConf" : "GTS".equals(proto) ? "GTSConf" : "SSConf", boost);
        config.addProperty("proto", "SSW".equals(proto) ? 1 : "GTS".equals(proto) ? 2 : 0);
        JsonObject o = new JsonObject();
        o.add("config", config);
        o.addProperty("boostSession", session);
        o.addProperty("lineID", lineId);
        o.addProperty("lineName", line.get("name").getAsString());
        return ok(o);
    }

    private JsonObject disconnect(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        Connect c = connects.get(str(r, "boostSession"));
        if (c == null || c.accountId != r.account.id) {
            return err(40018, "No such session");
        }
        connects.remove(str(r, "boostSession"));
        return ok();
    }

    private JsonObject routeInfo(Req r) {
        JsonObject route = data.getAsJsonObject("routes").getAsJsonObject(r.query.getOrDefault("region", ""));
        return route == null ? err(40019, "No such region") : ok(route.deepCopy());
    }

    private JsonObject fperfLines() {
        JsonArray test = new JsonArray();
        Set<String> hosts = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), t = new JsonObject();
            if (!hosts.add(l.get("ipaddr").getAsString())) {
                continue; // one test for each line server
            }
            // the speed test is asked of this server; its TCP sink listens on the line's address
            t.addProperty("ip", l.get("ipaddr").getAsString());
            t.addProperty("host", "localhost");
            t.addProperty("port", server.getAddress().getPort());
            t.addProperty("duration", data.get("fperf_duration").getAsInt());
            t.addProperty("location", l.get("location").getAsString());
            test.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("testLines", test);
        return ok(o);
    }

    /** Opens a TCP sink for one speed-test client; it takes what is sent until the client ends or the deadline, then writes back the byte count. */
    private JsonObject fperf(Req r) throws java.io.IOException {
        int duration = r.body.has("duration") ? r.body.get("duration").getAsInt() : 5;
        long deadline = now() + duration + 10;
        java.net.ServerSocket sink = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        sink.setSoTimeout(10000);
        Thread t = new Thread(() -> {
            try (java.net.ServerSocket ss = sink; java.net.Socket s = ss.accept()) {
                s.setSoTimeout(1000);
                byte[] b = new byte[16384];
                long received = 0;
                while (now() < deadline) {
                    try {
                        int n = s.getInputStream().read(b);
                        if (n < 0) {
                            break;
                        }
                        received += n;
                    } catch (java.net.SocketTimeoutException ignored) {
                    }
                }
                new java.io.DataOutputStream(s.getOutputStream()).writeLong(received);
            } catch (java.io.IOException ignored) {
            }
        }, "fperf-sink");
        t.setDaemon(true);
        t.start();
        JsonObject o = new JsonObject();
        o.addProperty("port", sink.getLocalPort());
        o.addProperty("deadline", deadline);
        return ok(o);
    }

    /** Temporary credentials for the cloud log service (its stand-in takes any). */
    private JsonObject sts() {
        JsonObject c = new JsonObject();
        c.addProperty("AccessKeyId", "STS." + token());
        c.addProperty("AccessKeySecret", token());
        c.addProperty("SecurityToken", token());
        c.addProperty("Expiration", java.time.Instant.ofEpochSecond(now() + 3600).toString());
        JsonObject o = new JsonObject();
        o.add("credentials", c);
        return ok(o);
    }

    /** The boost plan of an account: "ignore" turns it off, "success" (a finished speed test) adds its gift days and turns it off. */
    private JsonObject expPlan(Req r) {
        Account a = r.account;
        int giftDays = data.get("trial_days").getAsInt();
        String action = "POST".equals(r.method) ? str(r, "action") : null;
        if (a != null && "success".equals(action)) {
            a.expireAt = Math.max(a.expireAt, now()) + giftDays * 86400L;
        }
        if (a != null && ("ignore".equals(action) || "success".equals(action))) {
            a.planOff = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("enabled", a == null || !a.pro && !a.planOff);
        o.addProperty("gift_days", giftDays);
        return ok(o);
    }

    // ---- content ----

    private String reader(Req r) {
        return r.account != null ? "user:" + r.account.id : "device:" + r.query.get("uuid");
    }

    private JsonObject notifications(Req r) {
        int perPage = Integer.parseInt(r.query.getOrDefault("per_page", "20"));
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        JsonArray all = data.getAsJsonArray("notifications"), list = new JsonArray();
        Set<Integer> read = reads.getOrDefault(reader(r), new HashSet<>());
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            JsonObject n = all.get(i).getAsJsonObject().deepCopy();
            n.addProperty("read", read.contains(n.get("id").getAsInt()));
            list.add(n);
        }
        JsonObject o = new JsonObject();
        o.add("notifications", list);
        o.addProperty("total_pages", (all.size() + perPage - 1) / perPage);
        return ok(o);
    }

    private JsonObject readNotification(Req r) {
        int id = Integer.parseInt(str(r, "id"));
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                reads.computeIfAbsent(reader(r), k -> new HashSet<>()).add(id);
                return ok();
            }
        }
        return err(40020, "No such notification");
    }

    private JsonObject callingCodes() {
        JsonArray list = data.getAsJsonArray("calling_codes");
        JsonObject o = new JsonObject();
        o.add("list", list.deepCopy());
        o.add("default_option", list.get(0).deepCopy());
        return ok(o);
    }

    private JsonObject withArray(String replyKey, String dataKey) {
        JsonObject o = new JsonObject();
        o.add(replyKey, data.getAsJsonArray(dataKey).deepCopy());
        return ok(o);
    }

    private JsonObject withEmpty(String key) {
        JsonObject o = new JsonObject();
        o.add(key, new JsonArray());
        return ok(o);
    }

    private JsonObject ip() {
        JsonObject o = new JsonObject();
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("location", "local");
        return ok(o);
    }

    // ---- purchases (never paid unless a test marks them) ----

    private JsonObject goods(int id) {
        for (JsonElement e : data.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void deliver(Account a, JsonObject goods) {
        a.expireAt = Math.max(a.expireAt, now()) + goods.get("service_days").getAsLong() * 86400L;
        a.pro = true;
    }

    private JsonObject orders(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonArray list = new JsonArray();
        r.account.orders.forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("orders", list);
        o.addProperty("total_pages", 1);
        return ok(o);
    }

    private JsonObject createOrder(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonObject goods = goods(r.body.has("goods_id") ? r.body.get("goods_id").getAsInt() : 1);
        if (goods == null) {
            return err(40022, "No such goods");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", "SO" + System.currentTimeMillis() + r.account.orders.size());
        order.add("goods", goods.deepCopy());
        order.addProperty("goods_id", goods.get("id").getAsInt());
        order.addProperty("amount", goods.get("present_price").getAsInt());
        order.addProperty("user_id", r.account.id);
        order.addProperty("state", "unpaid");
        order.addProperty("created_at", String.valueOf(System.currentTimeMillis()));
        r.account.orders.add(0, order);
        JsonObject o = new JsonObject();
        o.add("order", order);
        return ok(o);
    }

    private JsonObject chargeJson(Charge c) {
        JsonObject charge = new JsonObject();
        charge.addProperty("id", c.id);
        charge.addProperty("channel", "stand-in");
        charge.addProperty("paid", c.paid);
        JsonObject o = new JsonObject();
        o.add("charge", charge);
        return o;
    }

    private JsonObject createCharge(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonObject order = null;
        for (JsonObject o : r.account.orders) {
            if ("unpaid".equals(o.get("state").getAsString())) {
                order = o;
                break;
            }
        }
        if (order == null) {
            order = createOrder(r).getAsJsonObject("order");
        }
        Charge c = new Charge();
        c.id = nextId++;
        c.accountId = r.account.id;
        c.order = order;
        charges.put(c.id, c);
        return ok(chargeJson(c));
    }

    private JsonObject charge(Req r, int id) {
        Charge c = charges.get(id);
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        if (c == null || c.accountId != r.account.id) {
            return err(40023, "No such charge");
        }
        if (!r.method.equals("PATCH")) {
            return ok(chargeJson(c));
        }
        if (!c.paid) {
            return err(40024, "The charge has not been paid");
        }
        JsonObject o = chargeJson(c);
        o.addProperty("expire_at", misc(r.account).get("expire_at").getAsString());
        return ok(o);
    }

    private JsonObject play(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(str(r, "inapp_purchase_data")).getAsJsonObject();
        } catch (Exception e) {
            return err(40025, "Invalid purchase");
        }
        String purchaseToken = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        if (!paidPurchases.remove(purchaseToken)) {
            return err(40026, "The purchase could not be verified");
        }
        JsonObject goods = null;
        for (JsonElement e : data.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("google_product_id").getAsString().equals(purchase.get("productId").getAsString())) {
                goods = e.getAsJsonObject();
            }
        }
        if (goods == null) {
            return err(40022, "No such goods");
        }
        deliver(r.account, goods);
        String transaction = purchase.has("orderId") ? purchase.get("orderId").getAsString() : purchaseToken;
        JsonObject t = new JsonObject();
        t.addProperty("transaction_id", transaction);
        t.addProperty("title", goods.get("name").getAsString());
        t.addProperty("amount", goods.get("present_price").getAsInt() / 100f);
        t.addProperty("start_time", now());
        t.addProperty("end_time", r.account.expireAt);
        r.account.transactions.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", r.account.id);
        o.addProperty("expire_at", misc(r.account).get("expire_at").getAsString());
        o.addProperty("channel_transaction_id", transaction);
        return ok(o);
    }

    private JsonObject transactions(Req r) {
        if (r.account == null) {
            return LOGIN_REQUIRED;
        }
        JsonArray list = new JsonArray();
        r.account.transactions.forEach(list::add);
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("list", list);
        return ok(o);
    }
}
