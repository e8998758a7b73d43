package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import server.Model.Driver;

/**
 * Stand-in for the taxi driver app's backend, which cannot be had here: the HTTPS API (OAuth
 * token and logout, REST endpoints, /api/socketProxy events, the privacy-policy page) and the TLS
 * socket service, both on localhost. State is kept in memory, seeded from seed.json beside this
 * file; the dispatcher's part (new orders, client cancels, notifications, news, switches) is an
 * admin surface under /admin/... on the HTTPS port and the same methods on this object. One
 * self-signed certificate for localhost (server.p12 / server.pem) serves both ports.
 *
 * Run: mvn -o -q test-compile exec:java -Dexec.mainClass=server.TaxiServer -Dexec.classpathScope=test
 * (ports 8443 and 8444, or -Dserver.httpsPort= -Dserver.socketPort=; not -Dexec.args, which the build's own exec step would take).
 * In tests: TaxiServer.start(8443, 8444) ... reset() between tests ... TaxiServer.stop().
 */
public class TaxiServer {
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static TaxiServer running;
    /** The state outlives a stop, as a backend's database does: a restart in this JVM goes on with it. */
    private static Store kept;

    private final Store store;
    private final HttpsServer https;
    private final SocketHub hub;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "https");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "server-timer");
        t.setDaemon(true);
        return t;
    });

    private TaxiServer(int httpsPort, int socketPort) throws IOException {
        store = kept != null ? kept : new Store(Files.readString(dir().resolve("seed.json")));
        kept = store;
        SSLContext ssl = sslContext();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        hub = new SocketHub(store, ssl, socketPort);
        store.pusher = hub;
        https.start();
        timer.scheduleAtFixedRate(store::tick, 1, 1, TimeUnit.SECONDS);
        log("listening: https://localhost:" + httpsPort() + ", TLS socket localhost:" + socketPort());
    }

    /** Starts the server once per JVM; a second call with the same (or 0) ports gives the running one. */
    public static synchronized TaxiServer start(int httpsPort, int socketPort) throws IOException {
        if (running != null) {
            if ((httpsPort == 0 || httpsPort == running.httpsPort()) && (socketPort == 0 || socketPort == running.socketPort()))
                return running;
            throw new IllegalStateException("The server already runs on ports " + running.httpsPort() + "/" + running.socketPort());
        }
        running = new TaxiServer(httpsPort, socketPort);
        return running;
    }

    public static synchronized TaxiServer get() {
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.https.stop(0);
        running.hub.stop();
        running.timer.shutdownNow();
        running.pool.shutdownNow();
        running = null;
        log("stopped");
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.httpsPort", "8443")),
                Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("server.socketPort", "8444")));
        Runtime.getRuntime().addShutdownHook(new Thread(TaxiServer::stop));
        Thread.currentThread().join();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int socketPort() {
        return hub.port();
    }

    static void log(String message) {
        System.out.println("[server " + LocalTime.now() + "] " + message);
    }

    // ---------------------------------------------------------------- files and certificate

    /** stubs/server of the project: -Dserver.dir, else found from the working directory upwards. */
    public static Path dir() {
        String set = System.getProperty("server.dir");
        if (set != null) return Paths.get(set);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs").resolve("server");
            if (Files.exists(candidate.resolve("seed.json"))) return candidate;
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    /** The server's certificate (PEM) - also the one to install as the app's signing certificate. */
    public static Path certificatePath() {
        return dir().resolve("server.pem");
    }

    /** The certificate in DER form (what PackageInfo.signatures holds). */
    public static byte[] certificateBytes() throws IOException {
        String pem = Files.readString(certificatePath());
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(base64);
    }

    public static X509Certificate certificate() throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificateBytes()));
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(dir().resolve("server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load server.p12", e);
        }
    }

    // ---------------------------------------------------------------- HTTPS

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log("HTTP " + method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        int code = 200;
        String out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/oauth/token") || path.equals("/oauth2/token")) {
                String[] basic = basicAuth(ex);
                Object[] r = store.token(form(body), basic[0], basic[1]);
                code = (int) r[0];
                out = r[1].toString();
            } else if (path.equals("/oauth2/logout")) {
                store.logout(bearer(ex));
                out = "{}";
            } else if (path.equals("/public/privacy-policy/driver")) {
                type = "text/html; charset=utf-8";
                out = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                        + "<h1>Privacy policy for drivers</h1><p>The service keeps your name, phone, car, GPS positions while you work, "
                        + "and your orders and earnings, to dispatch orders and to pay you. Data is not passed to third parties.</p></body></html>";
            } else if (path.startsWith("/admin/")) {
                out = admin(method, path.substring("/admin/".length()), body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject()).toString();
            } else if (ex.getRequestHeaders().containsKey("version") && store.isVersionTooOld((int) longOf(ex.getRequestHeaders().getFirst("version")))) {
                code = 426;
                out = "{\"error\":\"upgrade_required\"}";
            } else if (path.equals("/get-password")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                out = store.getPassword(q.get("username"), q.get("phone")).toString();
            } else if (path.startsWith("/api/")) {
                JsonElement answer = api(ex, method, path, body);
                if (answer == null) {
                    code = 401;
                    out = "{\"error\":\"invalid_token\",\"error_description\":\"The access token is unknown or expired\"}";
                } else {
                    out = answer.toString();
                }
            } else {
                code = 404;
                out = "{\"error\":\"not_found\"}";
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            code = 400;
            out = error(e.getMessage());
        } catch (Exception e) {
            code = 500;
            out = error(String.valueOf(e));
            e.printStackTrace();
        }
        log("HTTP " + code + " " + (out.length() > 2000 ? out.substring(0, 2000) + "..." : out));
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** /api/...: null answers 401 (no live bearer token). */
    private JsonElement api(HttpExchange ex, String method, String path, String body) {
        String token = bearer(ex), deviceId = ex.getRequestHeaders().getFirst("device-id");
        Driver d = store.driverForToken(token);
        if (path.equals("/api/static-data")) {
            if (token == null && store.isApiKey(ex.getRequestHeaders().getFirst("key")))
                return store.staticDataAnswer(null, deviceId, longOf(ex.getRequestHeaders().getFirst("last-changed-data-time")));
            return d == null ? null : store.staticDataAnswer(d, deviceId, longOf(ex.getRequestHeaders().getFirst("last-changed-data-time")));
        }
        if (d == null) return null;
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        if (path.equals("/api/userinfo")) return store.userinfo(d);
        if (path.equals("/api/socketProxy") && method.equals("POST")) return store.proxy(d, deviceId, JsonParser.parseString(body).getAsJsonObject());
        if (path.equals("/api/driver/taxi-on-map"))
            return store.taxiOnMap(d, deviceId, Double.parseDouble(q.getOrDefault("lat", "0")), Double.parseDouble(q.getOrDefault("lng", "0")));
        if (path.equals("/api/driver/report/stat"))
            return store.statReport(d, deviceId, q.getOrDefault("interval", "DAY"), longOf(q.getOrDefault("timeTo", String.valueOf(System.currentTimeMillis()))));
        if (path.equals("/api/driver/payment/code")) return store.paymentCode(d, deviceId, (int) longOf(q.get("amount")));
        if (path.equals("/api/driver/order") && method.equals("POST")) return store.createOrder(d, deviceId, JsonParser.parseString(body).getAsJsonObject());
        if (p.length == 4 && p[1].equals("driver") && p[2].equals("code")) return store.codeSend(d, deviceId, p[3], q.get("phone"));
        if (p.length == 5 && p[1].equals("driver") && p[2].equals("code") && p[4].equals("confirm")) return store.codeConfirm(d, deviceId, p[3], q.get("code"));
        if (p.length == 5 && p[1].equals("driver") && p[2].equals("coupon") && p[4].equals("confirm")) return store.couponConfirm(d, deviceId, p[3], q.get("code"));
        if (p.length == 7 && p[1].equals("driver") && p[2].equals("order") && p[4].equals("cancel") && method.equals("PUT"))
            return store.cancelByDriver(d, deviceId, p[3], (int) longOf(p[6]));
        throw new IllegalArgumentException("No endpoint " + method + " " + path);
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    private static String[] basicAuth(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return new String[2];
        String[] parts = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return parts.length == 2 ? parts : new String[2];
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A number from a header, query or path; missing or not a number gives 0. */
    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    // ---------------------------------------------------------------- admin (the dispatcher)

    private JsonElement admin(String method, String op, JsonObject b) {
        String[] p = op.split("/");
        switch (p[0]) {
            case "state": return state();
            case "orders":
                if (p.length == 1) return method.equals("POST") ? offerOrder(b) : orders();
                if (p.length == 2) return order(p[1]);
                if (p[2].equals("cancel")) return cancelOrderByClient(p[1], Store.num(b, "reasonId", 0).intValue());
                if (p[2].equals("confirm-prior")) return confirmPrior(p[1]);
                if (p[2].equals("confirm-payment")) return confirmPayment(p[1]);
                break;
            case "drivers":
                if (p.length == 2) return driver(Integer.parseInt(p[1]));
                if (p.length == 3 && p[2].equals("gps")) return gpsFixes(Integer.parseInt(p[1]));
                break;
            case "notify": notifyDriver(id(b), Store.str(b, "sender", ""), Store.str(b, "text", "")); return ok();
            case "news": return addNews(Store.str(b, "textLT", ""), Store.str(b, "textRU", ""));
            case "city": pushCity(id(b), Store.str(b, "boundariesId", "")); return ok();
            case "credits": setCredits(id(b), Store.num(b, "credits", 0).doubleValue()); return ok();
            case "maintenance": setMaintenance(Store.bool(b, "on")); return ok();
            case "min-version": setMinVersion(Store.num(b, "version", 0).intValue()); return ok();
            case "driver-blocked": setDriverBlocked(id(b), Store.bool(b, "blocked")); return ok();
            case "car-blocked": setCarBlocked(Store.num(b, "carId", 0).intValue(), Store.bool(b, "blocked")); return ok();
            case "car-assigned": setCarAssigned(id(b), Store.num(b, "carId", 0).intValue(), Store.bool(b, "assigned")); return ok();
            case "device-registered": setDeviceRegistered(Store.str(b, "deviceId", ""), Store.bool(b, "registered")); return ok();
            case "break-refusal": setBreakRefusal(id(b), Store.num(b, "delayMs", 0).longValue()); return ok();
            case "penalty": setPenalty(id(b), Store.num(b, "durationMs", 0).longValue()); return ok();
            case "token-lifetime": setTokenLifetime(Store.num(b, "seconds", 3600).longValue()); return ok();
            case "expire-tokens": expireTokens(); return ok();
            case "reset": reset(); return ok();
            default:
        }
        throw new IllegalArgumentException("No admin operation " + method + " /admin/" + op);
    }

    private static int id(JsonObject b) {
        return Store.num(b, "driverId", 0).intValue();
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    // ---------------------------------------------------------------- the same operations in-process

    /** Back to the seed: orders, accounts, tokens and switches; every socket session is closed. */
    public void reset() { store.reset(); hub.disconnect(0); }
    /** Offers (or, with "assign", gives) a new order; see Store.offerOrder for the spec. */
    public JsonObject offerOrder(JsonObject spec) { return store.offerOrder(spec); }
    public JsonObject confirmPrior(String orderId) { return store.confirmPrior(orderId); }
    public JsonObject confirmPayment(String orderId) { return store.confirmPayment(orderId); }
    public JsonObject cancelOrderByClient(String orderId, int reasonId) { return store.cancelByClient(orderId, reasonId); }
    public void notifyDriver(int driverId, String sender, String text) { store.notifyDriver(driverId, sender, text); }
    public JsonObject addNews(String textLT, String textRU) { return store.addNews(textLT, textRU); }
    public JsonObject addNews(String textLT, String textRU, boolean push) { return store.addNews(textLT, textRU, push); }
    public void pushCity(int driverId, String boundariesId) { store.pushCity(driverId, boundariesId); }
    public void setCredits(int driverId, double credits) { store.setCredits(driverId, credits); }
    public void setMaintenance(boolean on) { store.setMaintenance(on); }
    public void setMinVersion(int versionCode) { store.setMinVersion(versionCode); }
    public void setDriverBlocked(int driverId, boolean blocked) { store.setDriverBlocked(driverId, blocked); }
    public void setCarBlocked(int carId, boolean blocked) { store.setCarBlocked(carId, blocked); }
    public void setCarAssigned(int driverId, int carId, boolean assigned) { store.setCarAssigned(driverId, carId, assigned); }
    public void setDeviceRegistered(String deviceId, boolean registered) { store.setDeviceRegistered(deviceId, registered); }
    public void setBreakRefusal(int driverId, long delayMs) { store.setBreakRefusal(driverId, delayMs); }
    public void setPenalty(int driverId, long durationMs) { store.setPenalty(driverId, durationMs); }
    public void setTokenLifetime(long seconds) { store.setTokenLifetime(seconds); }
    public void setConfig(String name, String value) { store.setConfig(name, value); }
    public void expireTokens() { store.expireTokens(); }
    public JsonObject state() { return store.state(); }
    public JsonArray orders() { return store.orders(); }
    public JsonObject order(String orderId) { return store.order(orderId); }
    public JsonObject driver(int driverId) { return store.adminDriver(driverId); }
    /** The GPSData messages received from the driver, oldest first (the last 200). */
    public JsonArray gpsFixes(int driverId) { return store.gpsFixes(driverId); }
}
