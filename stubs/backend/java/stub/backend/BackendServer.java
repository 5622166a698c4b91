// Stands in for the app's REST backend (HTTPS on 443: /api/, /api-mys/, /api-tha/ and /upload/), state in memory from seed.json.
// Seeded login: collector@example.com / secret123 (Indonesia, verified, "poi and pa", 2600 points).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Pattern API = Pattern.compile("^/api(?:-mys|-tha)?/(.*)$");
    private static final String[] USER_KEYS = {"fullName", "status", "email", "city", "country", "collectorStatus",
            "gender", "birthday", "community", "phoneNumber"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);
    private static final int PAGE = 15;
    private static BackendServer running;

    public final List<JsonObject> users = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pois = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pas = new CopyOnWriteArrayList<>();
    public final List<JsonObject> redeems = new CopyOnWriteArrayList<>();
    public final List<JsonObject> feeds = new CopyOnWriteArrayList<>();
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** session token -> user */
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** "/upload/<key>.jpeg" -> JPEG bytes */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** country -> {multiplier, minRedeem} */
    public volatile JsonObject countries = new JsonObject();
    private final Map<String, String> signatures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String seedPath;
    private long nextId;

    private BackendServer(String seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    public static synchronized BackendServer start() {
        if (running == null) {
            allowPatch();
            BackendServer b = new BackendServer(System.getProperty("backend.seed", "stubs/backend/seed.json"));
            try {
                b.listen(System.getProperty("tls.server.keystore"), System.getProperty("tls.server.password", "changeit"));
            } catch (Exception e) {
                throw new IllegalStateException("backend could not start on 443", e);
            }
            running = b;
        }
        return running;
    }

    /** Android's HttpURLConnection sends PATCH (Volley uses it); the JVM's refuses it unless told (needs --add-opens java.base/java.net). */
    private static void allowPatch() {
        try {
            java.lang.reflect.Field f = java.net.HttpURLConnection.class.getDeclaredField("methods");
            f.setAccessible(true);
            String[] methods = (String[]) f.get(null);
            if (!java.util.Arrays.asList(methods).contains("PATCH")) methods[methods.length - 1] = "PATCH";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void reset() {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear(); pois.clear(); pas.clear(); redeems.clear(); feeds.clear(); feedbacks.clear();
        sessions.clear(); uploads.clear(); signatures.clear();
        nextId = 1;
        countries = seed.getAsJsonObject("countries");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("_id", nextId++);
            setPassword(u, str(u, "password"));
            u.remove("password");
            if (!u.has("googleId")) u.addProperty("googleId", "");
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("pois")) {
            JsonObject s = e.getAsJsonObject();
            pois.add(place(user(str(s, "user")), s, false, str(s, "status"), str(s, "collected")));
        }
        for (JsonElement e : seed.getAsJsonArray("pas")) {
            JsonObject s = e.getAsJsonObject();
            pas.add(place(user(str(s, "user")), s, true, str(s, "status"), str(s, "collected")));
        }
        for (JsonElement e : seed.getAsJsonArray("redeems")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("_id", nextId++);
            r.addProperty("user", id(user(str(r, "user"))));
            redeems.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("feeds")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("_id", nextId++);
            feeds.add(f);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("uploads").entrySet()) {
            uploads.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
    }

    /** The user with this email (case-insensitive), or null. */
    public JsonObject user(String email) {
        String e = email.trim();
        return e.isEmpty() ? null : users.stream().filter(u -> str(u, "email").equalsIgnoreCase(e)).findFirst().orElse(null);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (path.startsWith("/upload/") && ex.getRequestMethod().equals("GET")) {
                out = uploads.get(path);
                if (out == null) throw new Fail(404, "Not found");
                type = "image/jpeg";
            } else {
                JsonObject r;
                synchronized (this) {
                    r = route(ex, path, raw);
                }
                out = r.toString().getBytes(UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = message(f.getMessage()).toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = message("Bad request").toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject route(HttpExchange ex, String path, byte[] raw) {
        String method = ex.getRequestMethod();
        if (path.startsWith("/upload/")) {
            String sig = query(ex).get("sig");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (!method.equals("PUT") || sig == null || !sig.equals(signatures.get(path))) throw new Fail(403, "Invalid upload link");
            if (ct == null || !ct.startsWith("image/jpeg") || raw.length == 0) throw new Fail(400, "JPEG image expected");
            uploads.put(path, raw);
            return message("ok");
        }
        Matcher m = API.matcher(path);
        if (!m.matches()) throw new Fail(404, "Not found");
        String route = method + " " + m.group(1);
        JsonObject in = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, UTF_8)).getAsJsonObject();
        switch (route) {
            case "PATCH user": return login(in);
            case "POST user": return signUp(in);
            case "POST user/forgotpassword":
                if (user(str(in, "email")) == null) throw new Fail(404, "Email not registered");
                return message("Password reset email sent");
            case "GET check": return message("ok");
        }
        String token = ex.getRequestHeaders().getFirst("apppoin-token");
        if (token == null || token.isEmpty()) throw new Fail(401, "Token required");
        JsonObject u = sessions.get(token);
        if (u == null) throw new Fail(401, "Invalid token");
        switch (route) {
            case "GET user": return me(u);
            case "PUT user": return edit(u, in);
            case "POST user/verification":
                if (str(u, "email").isEmpty()) throw new Fail(404, "Email not registered");
                return message("Verification email sent");
            case "GET user/nearest": return nearest(u);
            case "PUT user/location":
                u.addProperty("lat", coord(in, "lat"));
                u.addProperty("lng", coord(in, "lng"));
                u.addProperty("locationUpdatedAt", MINUTE.format(Instant.now()));
                return message("Location updated");
            case "GET feeds": return data(feeds.stream().sorted(newest("createdAt")).map(JsonObject::deepCopy).collect(Collectors.toList()));
            case "GET leaderboard": return leaderboard();
            case "GET history": return history(u, query(ex));
            case "PUT poi/getpresigned":
            case "PUT pa/getpresigned": return presigned(ex);
            case "POST poi/add": return add(u, in, false);
            case "POST pa/add": return add(u, in, true);
            case "GET redeem":
                return data(redeems.stream().filter(r -> mine(r, u)).sorted(newest("createdAt")).map(BackendServer::visible).collect(Collectors.toList()));
            case "POST redeem": return redeem(u, in);
            case "POST feedback":
                JsonObject f = new JsonObject();
                f.addProperty("_id", nextId++);
                f.addProperty("user", id(u));
                f.addProperty("feedback", str(in, "feedback"));
                f.addProperty("urgency", str(in, "urgency"));
                f.addProperty("category", str(in, "category"));
                f.addProperty("createdAt", MINUTE.format(Instant.now()));
                feedbacks.add(f);
                return message("Feedback sent");
        }
        if (route.startsWith("GET poi/")) {
            JsonObject p = find(pois, route.substring(8));
            if (p == null) throw new Fail(404, "POI not found");
            return visible(p);
        }
        if (route.startsWith("DELETE pa/")) {
            JsonObject p = find(pas, route.substring(10));
            if (p == null || !mine(p, u)) throw new Fail(404, "PA not found");
            if (!Arrays.asList("Collected", "Rejected").contains(str(p, "status"))) throw new Fail(400, "PA can not be deleted");
            pas.remove(p);
            return message("PA deleted");
        }
        if (route.startsWith("PATCH redeem/")) {
            JsonObject r = find(redeems, route.substring(13));
            if (r == null || !mine(r, u)) throw new Fail(404, "Redeem not found");
            if (!str(in, "status").equals("Cancelled") || !str(r, "status").equals("Requested")) throw new Fail(400, "Redeem can not be cancelled");
            r.addProperty("status", "Cancelled");
            u.addProperty("points", u.get("points").getAsInt() + r.get("points").getAsInt());
            return message("Redeem cancelled");
        }
        throw new Fail(404, "Not found");
    }

    private JsonObject login(JsonObject in) {
        JsonObject u;
        if (in.has("googleToken")) {
            String g = googleId(str(in, "googleToken"));
            u = users.stream().filter(x -> g.equals(str(x, "googleId"))).findFirst().orElse(null);
            if (u == null) throw new Fail(404, "User not registered");
        } else {
            u = user(str(in, "email"));
            if (u == null) throw new Fail(404, "Email not registered");
            if (!hash(str(u, "salt"), str(in, "password")).equals(str(u, "passwordHash"))) throw new Fail(401, "Wrong password");
        }
        return session(u, new JsonObject());
    }

    private JsonObject signUp(JsonObject in) {
        String google = str(in, "googleToken");
        String googleId = google.isEmpty() ? "" : googleId(google);
        String email = str(in, "email").trim();
        if (email.isEmpty() && !google.isEmpty()) email = str(payload(google), "email");
        email = email.toLowerCase(Locale.ROOT);
        if (email.isEmpty() || (google.isEmpty() && str(in, "password").isEmpty())) throw new Fail(400, "Email and password are required");
        String g = googleId;
        if (user(email) != null || (!g.isEmpty() && users.stream().anyMatch(x -> g.equals(str(x, "googleId"))))) {
            throw new Fail(409, "Email already registered");
        }
        JsonObject u = new JsonObject();
        u.addProperty("_id", nextId++);
        for (String k : USER_KEYS) u.addProperty(k, str(in, k));
        u.addProperty("email", email);
        u.addProperty("collectorStatus", collector(str(in, "collectorStatus")));
        u.addProperty("verified", false);
        JsonArray avatar = avatar(str(in, "avatar"));
        String gender = str(in, "gender");
        u.add("avatar", avatar != null ? avatar : avatar(gender.equals("Male") ? "1,0,2,0" : gender.equals("Female") ? "7,0,2,0" : "3,0,2,0"));
        u.addProperty("googleId", googleId);
        u.addProperty("score", 0);
        u.addProperty("points", 0);
        setPassword(u, str(in, "password"));
        users.add(u);
        return session(u, message("Registration successful"));
    }

    private JsonObject session(JsonObject u, JsonObject r) {
        String token = hex(24);
        sessions.put(token, u);
        r.addProperty("token", token);
        r.add("userData", userData(u));
        return r;
    }

    private JsonObject me(JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("userData", userData(u));
        r.addProperty("score", u.get("score").getAsInt());
        r.addProperty("points", u.get("points").getAsInt());
        r.addProperty("rank", ranked().indexOf(u) + 1);
        r.addProperty("multiplier", country(u).get("multiplier").getAsDouble());
        r.addProperty("totalCollected", count(pois, u, "Collected", "Pending"));
        r.addProperty("totalValidated", count(pois, u, "Validated", "Failed"));
        r.addProperty("totalRejected", count(pois, u, "Rejected"));
        r.addProperty("totalCollectedPa", count(pas, u, "Collected", "Pending"));
        r.addProperty("totalValidatedPa", count(pas, u, "Validated", "Failed"));
        return r;
    }

    private JsonObject edit(JsonObject u, JsonObject in) {
        String newPassword = str(in, "newPassword");
        if (!newPassword.isEmpty() && !hash(str(u, "salt"), str(in, "password")).equals(str(u, "passwordHash"))) {
            throw new Fail(401, "Wrong password");
        }
        String email = str(in, "email").trim().toLowerCase(Locale.ROOT);
        JsonObject other = user(email);
        if (other != null && other != u) throw new Fail(409, "Email already registered");
        JsonArray avatar = avatar(str(in, "avatar"));
        if (avatar == null && !str(in, "avatar").isEmpty()) throw new Fail(400, "Invalid avatar");
        for (String k : USER_KEYS) {
            String v = str(in, k);
            if (!v.isEmpty() && !k.equals("status")) u.addProperty(k, k.equals("collectorStatus") ? collector(v) : v);
        }
        if (!email.isEmpty()) u.addProperty("email", email);
        if (avatar != null) u.add("avatar", avatar);
        if (!newPassword.isEmpty()) setPassword(u, newPassword);
        JsonObject r = message("Profile updated");
        r.add("userData", userData(u));
        return r;
    }

    private JsonObject nearest(JsonObject u) {
        JsonArray data = new JsonArray();
        if (u.has("lat")) {
            double lat = u.get("lat").getAsDouble(), lng = u.get("lng").getAsDouble();
            Comparator<JsonObject> byDistance = Comparator.comparingDouble(o -> distance(lat, lng, o));
            users.stream().filter(o -> o != u && o.has("lat")).sorted(byDistance).forEach(o -> {
                JsonObject n = new JsonObject();
                n.addProperty("fullName", str(o, "fullName"));
                n.add("avatar", o.get("avatar").deepCopy());
                n.addProperty("points", o.get("score").getAsInt());
                n.addProperty("distance", Math.round(distance(lat, lng, o)) + " m");
                n.addProperty("lastUpdate", str(o, "locationUpdatedAt"));
                data.add(n);
            });
        }
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    private JsonObject leaderboard() {
        List<JsonObject> ranked = ranked();
        JsonArray data = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject o = ranked.get(i), l = new JsonObject();
            l.addProperty("ranking", i + 1);
            l.addProperty("fullName", str(o, "fullName"));
            l.addProperty("points", o.get("score").getAsInt());
            l.addProperty("gender", str(o, "gender"));
            l.add("avatar", o.get("avatar").deepCopy());
            data.add(l);
        }
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    private JsonObject history(JsonObject u, Map<String, String> q) {
        String status = q.getOrDefault("status", "All");
        List<String> wanted = Arrays.stream(status.split(",")).map(String::trim).collect(Collectors.toList());
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<JsonObject> rows = ("pa".equalsIgnoreCase(q.get("type")) ? pas : pois).stream()
                .filter(p -> mine(p, u) && (status.equals("All") || wanted.contains(str(p, "status"))))
                .sorted(newest("collected")).collect(Collectors.toList());
        JsonObject r = data(rows.stream().skip((long) (page - 1) * PAGE).limit(PAGE).map(BackendServer::visible).collect(Collectors.toList()));
        r.addProperty("page", page);
        r.addProperty("totalData", rows.size());
        r.addProperty("totalPage", (rows.size() + PAGE - 1) / PAGE);
        return r;
    }

    private JsonObject presigned(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String key = "/upload/" + hex(12) + ".jpeg", sig = hex(12);
        signatures.put(key, sig);
        return message("https://" + (host == null ? "localhost" : host) + key + "?sig=" + sig);
    }

    private JsonObject add(JsonObject u, JsonObject in, boolean pa) {
        if (pa && str(in, "number").isEmpty()) throw new Fail(400, "House number is required");
        (pa ? pas : pois).add(place(u, in, pa, "Collected", ISO.format(Instant.now())));
        return message(pa ? "House Number Collected" : "Places Data Collected");
    }

    private JsonObject place(JsonObject u, JsonObject in, boolean pa, String status, String collected) {
        JsonObject location = point(coord(in, "lng"), coord(in, "lat")), geolocation = point(coord(in, "geolng"), coord(in, "geolat"));
        JsonObject p = new JsonObject();
        p.addProperty("_id", nextId++);
        p.addProperty("user", id(u));
        p.addProperty("name", str(in, "name"));
        p.addProperty("category", str(in, "category"));
        if (pa) p.addProperty("number", str(in, "number"));
        p.addProperty("status", status);
        p.add("location", location);
        p.add("geolocation", geolocation);
        p.addProperty("geoacc", str(in, "geoacc"));
        p.addProperty("address", str(in, "address"));
        p.addProperty("city", str(in, "city"));
        String image = str(in, "image");
        p.add("image", image.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(image));
        p.addProperty("comment", str(in, "comment"));
        p.addProperty("collected", collected);
        return p;
    }

    private JsonObject redeem(JsonObject u, JsonObject in) {
        int points;
        try {
            points = Integer.parseInt(str(in, "points").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid points");
        }
        JsonObject c = country(u);
        int min = c.get("minRedeem").getAsInt();
        if (!u.get("verified").getAsBoolean()) throw new Fail(403, "Account not verified");
        if (points < min) throw new Fail(400, "Minimum redeem is " + min + " points");
        if (points % 10 != 0) throw new Fail(400, "Points must be a multiple of 10");
        if (points > u.get("points").getAsInt()) throw new Fail(400, "Not enough points");
        String n = str(in, "nominal").replaceAll("[^0-9.]", "");
        JsonObject r = new JsonObject();
        r.addProperty("_id", nextId++);
        r.addProperty("user", id(u));
        r.addProperty("status", "Requested");
        r.addProperty("createdAt", MINUTE.format(Instant.now()));
        r.addProperty("points", points);
        // Money is kept to the cent; a whole amount stays a whole number.
        double money = Math.round((n.isEmpty() ? points * c.get("multiplier").getAsDouble() : Double.parseDouble(n)) * 100) / 100.0;
        r.addProperty("nominal", money % 1 == 0 ? (Number) (long) money : money);
        r.addProperty("bonus", 0);
        r.addProperty("accountBank", str(in, "accountBank"));
        r.addProperty("accountName", str(in, "accountName"));
        r.addProperty("accountNumber", str(in, "accountNumber"));
        redeems.add(r);
        u.addProperty("points", u.get("points").getAsInt() - points);
        return message("Redeem requested");
    }

    private static JsonObject userData(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : USER_KEYS) d.addProperty(k, str(u, k));
        d.addProperty("verified", u.get("verified").getAsBoolean());
        d.add("avatar", u.get("avatar").deepCopy());
        return d;
    }

    private List<JsonObject> ranked() {
        return users.stream().sorted(Comparator.comparingInt((JsonObject o) -> o.get("score").getAsInt()).reversed()).collect(Collectors.toList());
    }

    private JsonObject country(JsonObject u) {
        String c = str(u, "country");
        return countries.getAsJsonObject(countries.has(c) ? c : "Indonesia");
    }

    private static int count(List<JsonObject> list, JsonObject u, String... statuses) {
        List<String> s = Arrays.asList(statuses);
        return (int) list.stream().filter(p -> mine(p, u) && s.contains(str(p, "status"))).count();
    }

    private static boolean mine(JsonObject record, JsonObject u) {
        return record.get("user").getAsLong() == id(u);
    }

    private static long id(JsonObject o) {
        return o.get("_id").getAsLong();
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        long n = Long.parseLong(id);
        return list.stream().filter(o -> id(o) == n).findFirst().orElse(null);
    }

    /** A copy without the owner reference. */
    private static JsonObject visible(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("user");
        return c;
    }

    private static Comparator<JsonObject> newest(String dateKey) {
        return Comparator.comparing((JsonObject o) -> str(o, dateKey)).thenComparingLong(BackendServer::id).reversed();
    }

    private static JsonObject data(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        JsonObject r = new JsonObject();
        r.add("data", a);
        return r;
    }

    private static JsonObject message(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("message", text);
        return m;
    }

    private static JsonObject point(double lng, double lat) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "Point");
        JsonArray c = new JsonArray();
        c.add(lng);
        c.add(lat);
        p.add("coordinates", c);
        return p;
    }

    private static double coord(JsonObject in, String key) {
        try {
            return Double.parseDouble(str(in, key).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid coordinate " + key);
        }
    }

    private static double distance(double lat, double lng, JsonObject o) {
        double la = Math.toRadians(o.get("lat").getAsDouble() - lat), lo = Math.toRadians(o.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin(la / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.get("lat").getAsDouble())) * Math.pow(Math.sin(lo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** "[1, 0, 2, 0]" -> [1,0,2,0], or null when it is not 4 numbers. */
    private static JsonArray avatar(String s) {
        String[] parts = s.replace("[", "").replace("]", "").split(",");
        if (parts.length != 4) return null;
        JsonArray a = new JsonArray();
        try {
            for (String p : parts) a.add(Integer.parseInt(p.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        return a;
    }

    private static String collector(String label) {
        switch (label) {
            case "Places Collector": return "poi";
            case "House Number Collector": return "pa";
            case "General Collector": return "poi and pa";
            default: return label;
        }
    }

    private static JsonObject payload(String idToken) {
        String[] parts = idToken.split("\\.");
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid Google token");
        }
    }

    private static String googleId(String idToken) {
        JsonObject p = payload(idToken);
        String id = p.has("sub") ? str(p, "sub") : str(p, "email").toLowerCase(Locale.ROOT);
        if (id.isEmpty()) throw new Fail(400, "Invalid Google token");
        return id;
    }

    private void setPassword(JsonObject u, String password) {
        String salt = hex(16);
        u.addProperty("salt", salt);
        u.addProperty("passwordHash", password.isEmpty() ? "" : hash(salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
