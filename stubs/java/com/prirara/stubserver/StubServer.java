/*
 * Stand-in for the maker's server, which can't be had: a small local HTTP server (JDK only) that
 * answers the app's calls - Account/RegisterUser, Account/AppUserLogin, adsconfig/<pkg>-android-ads.json,
 * appads-android.php - plus module files and house-ad images. Answers are computed
 * from what it is sent and what it holds; a new account is unverified and unpaid until markVerified /
 * markPaid. Point the app at it with the system property "app.server.url" = url().
 * Paths are matched by their ending, so any prefix (such as /api/) is accepted.
 */
package com.prirara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    /** Ads on: banners for activity and category listings; interstitial placements off. */
    public static final String DEFAULT_ADS_CONFIG = "{\"adsEnabled\":true,\"banner\":true,"
            + "\"activityListingBanner\":true,\"categoryListingBanner\":true,"
            + "\"categoryListing\":false,\"categoryListingProbablity\":0.3,"
            + "\"activityListing\":false,\"activityListingProbablity\":0.3,"
            + "\"quiz\":{\"nextButton\":false,\"nextButtonProbablity\":0.3},"
            + "\"matching\":{\"nextButton\":false,\"nextButtonProbablity\":0.3},"
            + "\"blanks\":{\"completed\":false,\"completedProbablity\":0.3},"
            + "\"html\":{\"interstitial\":false,\"interstitialProbablity\":0.3}}";

    private static final class Account {
        final int id;
        final String password;
        volatile boolean verified;
        volatile boolean paid;

        Account(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1;
    private volatile String adsConfig = DEFAULT_ADS_CONFIG;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    /** Base address, "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void markVerified(String email) {
        account(email).verified = true;
    }

    public void markPaid(String email) {
        account(email).paid = true;
    }

    public void setAdsConfig(String json) {
        adsConfig = json;
    }

    /** Serves bytes at the path (relative, any prefix accepted), e.g. a module zip to download. */
    public void putFile(String path, byte[] bytes) {
        files.put(path.startsWith("/") ? path.substring(1) : path, bytes);
    }

    private Account account(String email) {
        Account account = accounts.get(key(email));
        if (account == null) throw new IllegalArgumentException("No account for " + email);
        return account;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    /** The house ads: this app itself (the app drops it) and one other app. */
    private String appAds() {
        return "[" + houseAd("com.prirara.mathaddition", "mathaddition") + ","
                + houseAd("com.example.counting", "counting") + "]";
    }

    private String houseAd(String bundleId, String image) {
        return "{\"bundleId\":\"" + bundleId + "\",\"imagelink\":\"" + url() + "images/" + image
                + ".png\",\"link\":\"market://details?id=" + bundleId + "\"}";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.endsWith("/Account/RegisterUser")) {
                json(ex, register(form(ex)));
            } else if (post && path.endsWith("/Account/AppUserLogin")) {
                json(ex, login(form(ex)));
            } else if (post) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches(".*/adsconfig/[^/]+-android-ads\\.json")) {
                json(ex, adsConfig);
            } else if (path.endsWith("/appads-android.php")) {
                json(ex, appAds());
            } else if (path.matches(".*/images/[^/]+\\.png")) {
                send(ex, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
            } else {
                byte[] file = null;
                for (Map.Entry<String, byte[]> e : files.entrySet()) {
                    if (path.endsWith("/" + e.getKey())) file = e.getValue();
                }
                if (file != null) send(ex, 200, "application/octet-stream", file);
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String register(Map<String, String> form) {
        String email = key(form.get("email"));
        String password = form.get("password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return "{\"isSuccess\":false,\"error\":\"Email and password are required\"}";
        }
        if (accounts.containsKey(email)) {
            return "{\"isSuccess\":false,\"error\":\"Email already registered\"}";
        }
        accounts.put(email, new Account(nextId++, password));
        return "{\"isSuccess\":true}";
    }

    private String login(Map<String, String> form) {
        Account account = accounts.get(key(form.get("email")));
        if (account == null || !account.password.equals(form.get("password"))) {
            return "{\"isSuccess\":false,\"error\":\"Invalid email or password\"}";
        }
        return "{\"isSuccess\":true,\"isVerified\":" + account.verified + ",\"isPaid\":" + account.paid
                + ",\"applicationUserId\":" + account.id + "}";
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** A valid 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
