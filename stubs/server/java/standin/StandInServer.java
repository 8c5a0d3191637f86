// Stand-in for the app's servers (not a test). One HTTP server on 127.0.0.1 answers every endpoint
// the app calls (shared/backend.md) from server/config.json and server/catalog.json, computing each
// answer from the request. It routes by the request's original host: the X-Original-Host header
// that Redirect sets, else the Host header. Users and their records live in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    private static final Pattern PAGE = Pattern.compile("/site/title/([a-z0-9-]+)(?:\\.html)?/?(?:episode-(\\d{1,4})/?)?");
    private static final Pattern KEY = Pattern.compile("([a-z0-9-]+?)(?:-ep(\\d{1,4}))?");
    private static final Pattern TIDY = Pattern.compile("/api/app/tidy/(info|search|video|server)/(ttl/)?");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{0,18})-(\\d{0,18})");
    private static final Pattern CANONICAL = Pattern.compile("<link rel=\"canonical\" href=\"([^\"]*)\">");
    private static final int PAGE_SIZE = 3;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject config;
    private final List<JsonObject> titles = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>(); // by bin id
    private final Map<String, byte[]> images = new HashMap<>();
    private final byte[] wav = wav(5);
    private final SecureRandom random = new SecureRandom();

    private static final class User {
        final String type, id, email, password, bin; // id: the e-mail or Google id; password: SHA-256
        JsonObject record = new JsonObject();
        String premium = "";

        User(String type, String id, String email, String password, String bin) {
            this.type = type; this.id = id; this.email = email; this.password = password; this.bin = bin;
        }
    }

    private record Req(String host, String method, URI uri, Headers headers, String body) {
        String h(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code; this.type = type; this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        config = load("config.json");
        for (JsonElement t : load("catalog.json").getAsJsonArray("titles")) titles.add(t.getAsJsonObject());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The interceptor to add to the app's OkHttp client. */
    public Redirect interceptor() {
        return new Redirect(base);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test-only: grants premium ("p" = validUntil in the record) to a user by e-mail, Google id or bin id. */
    public synchronized boolean grantPremium(String user, String validUntil) {
        for (User u : users.values()) {
            if (u.bin.equals(user) || u.id.equalsIgnoreCase(user)) {
                u.premium = validUntil;
                return true;
            }
        }
        return false;
    }

    /** Test-only: changes one config value (gc_switch, maintenance, version...). */
    public synchronized void setConfig(String key, String value) {
        config.addProperty(key, value);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("stand-in for the app's servers on " + s.baseUrl());
        System.out.println("e.g. curl -H 'X-Original-Host: backend.example' -H 'type: free' " + s.baseUrl() + "/api/app/creds/");
        Thread.currentThread().join();
    }

    private JsonObject load(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/" + name)) {
            if (in == null) throw new IOException("server/" + name + " is not on the class path");
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("${base}", base)).getAsJsonObject();
            o.remove("_comment");
            return o;
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Reply r;
            try {
                String host = ex.getRequestHeaders().getFirst(Redirect.HEADER);
                if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                Req q = new Req(host.toLowerCase(Locale.ROOT), ex.getRequestMethod(), ex.getRequestURI(),
                        ex.getRequestHeaders(), new String(ex.getRequestBody().readAllBytes(), UTF_8));
                synchronized (this) {
                    r = route(q);
                }
            } catch (RuntimeException e) {
                r = error(500, String.valueOf(e));
            }
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", r.type);
            r.headers.forEach(h::set);
            boolean head = ex.getRequestMethod().equals("HEAD");
            if (head) h.set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head) {
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
            }
        } catch (IOException ignored) {
            // the client went away (a player stopping mid-file)
        }
    }

    private Reply route(Req q) {
        String p = q.uri.getPath(), m = q.method;
        boolean get = m.equals("GET") || m.equals("HEAD");
        switch (q.host) {
            case "backend.example":
                if (get && p.equals("/api/app/creds/")) return creds(q);
                break;
            case "www.login-api.example":
                if (get && p.equals("/api/app/login/")) return login(q);
                break;
            case "api.jsonbin.io":
                if (p.startsWith("/v3/b/")) return jsonbin(q, p.substring(6).replace("/", ""));
                break;
            case "api.media-service.example":
                if (m.equals("PUT") && p.equals("/api/app/bin/")) return binPut(q);
                Matcher t = TIDY.matcher(p);
                if (t.matches() && t.group(2) != null && get) return tidy(t.group(1), q.h("id"));
                if (t.matches() && t.group(2) == null && m.equals("POST")) return tidy(t.group(1), canonical(q.body, q.h("id")));
                break;
            case "www.streamapp.example":
            case "www.mediahub.example":
            case "www.media-service.example":
                if (get && p.equals("/api/app/genre/")) {
                    return q.h("genre").isEmpty() ? error(400, "genre header missing") : json(200, genre(q.h("genre")));
                }
                break;
            case "127.0.0.1":
            case "localhost":
                if (get) return self(q, p);
                break;
        }
        return error(404, "no route for " + m + " " + q.host + p);
    }

    private Reply creds(Req q) {
        String type = q.h("type");
        if (!type.equals("free") && !type.equals("pro")) return error(400, "type header must be free or pro");
        return json(200, config.deepCopy());
    }

    private Reply login(Req q) {
        String type = q.h("type"), id = q.h("user-id"), param = q.h("param");
        if (id.isEmpty() || param.isEmpty()) return error(400, "user-id and param headers needed");
        User u = null;
        switch (type) {
            case "login_email":
                u = find("email", id);
                if (u != null && !u.password.equals(sha256(param))) u = null;
                break;
            case "create_email":
                if (users.values().stream().noneMatch(x -> x.email.equalsIgnoreCase(id))) u = add("email", id, id, sha256(param));
                break;
            case "google":
                u = find("google", id);
                if (u == null) u = add("google", id, param, "");
                break;
            default:
                return error(400, "unknown login type " + type);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", String.valueOf(u != null));
        o.addProperty("response", u == null ? "" : u.bin);
        return json(200, o);
    }

    private User find(String type, String id) {
        return users.values().stream().filter(x -> x.type.equals(type) && x.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    private User add(String type, String id, String email, String password) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        User u = new User(type, id, email, password, HexFormat.of().formatHex(b));
        u.record.add("cw", new JsonArray());
        users.put(u.bin, u);
        return u;
    }

    private Reply jsonbin(Req q, String id) {
        boolean get = q.method.equals("GET") || q.method.equals("HEAD");
        if (id.startsWith("genre-")) {
            if (!q.h("X-Master-Key").equals(str(config, "contents_key"))) return error(401, "wrong X-Master-Key");
            return get ? json(200, binAnswer(q, id, genre(id.substring(6)))) : error(405, "genre bins are read-only");
        }
        User u = users.get(id);
        if (u == null) return error(404, "bin not found");
        // Only X-Master-Key is checked against the config "key" here. JSONBin also accepts an
        // X-Access-Key, and it lets a public bin be read with no key at all; this stub does
        // neither, so every user bin is effectively private.
        if (!q.h("X-Master-Key").equals(str(config, "key"))) return error(401, "wrong X-Master-Key");
        if (q.method.equals("PUT")) {
            Reply bad = store(u, q.body);
            return bad != null ? bad : json(200, wrap(id, view(u)));
        }
        return get ? json(200, binAnswer(q, id, view(u))) : error(405, "GET or PUT");
    }

    private Reply binPut(Req q) {
        String bin = q.h("bin");
        User u = users.get(bin.substring(bin.lastIndexOf('/') + 1));
        if (u == null) return error(404, "bin not found");
        Reply bad = store(u, q.body);
        return bad != null ? bad : json(200, view(u));
    }

    /** Stores a record; "p" is the server's own, whatever the body says. */
    private Reply store(User u, String body) {
        JsonElement e;
        try {
            e = JsonParser.parseString(body);
        } catch (RuntimeException ex) {
            return error(400, "body is not JSON");
        }
        if (!e.isJsonObject()) return error(400, "body must be a JSON object");
        e.getAsJsonObject().remove("p");
        u.record = e.getAsJsonObject();
        return null;
    }

    private JsonObject view(User u) {
        JsonObject v = u.record.deepCopy();
        if (!u.premium.isEmpty()) v.addProperty("p", u.premium);
        return v;
    }

    private static JsonElement binAnswer(Req q, String id, JsonElement record) {
        return q.h("X-Bin-Meta").equals("false") ? record : wrap(id, record);
    }

    private static JsonObject wrap(String id, JsonElement record) {
        JsonObject meta = new JsonObject();
        meta.addProperty("id", id);
        // The metadata here holds only id and the string "true" for private. JSONBin's own
        // metadata gives private as a JSON boolean and carries further fields.
        meta.addProperty("private", "true");
        JsonObject o = new JsonObject();
        o.add("record", record);
        o.add("metadata", meta);
        return o;
    }

    private Reply tidy(String kind, String id) {
        if (id.isEmpty()) return error(400, "id header missing");
        switch (kind) {
            case "info":
                return json(200, info(id));
            case "search":
                return json(200, search(id));
            default: // video (an eplayvid page) or server (a mirror page): the file to play or open
                String key = path(id).substring(path(id).lastIndexOf('/') + 1);
                boolean ok = path(id).startsWith(kind.equals("video") ? "/eplayvid/" : "/mirror/") && byKey(key) != null;
                JsonObject o = new JsonObject();
                o.addProperty("success", String.valueOf(ok));
                o.addProperty("response", ok ? base + "/media/" + key + ".mp4" : "");
                return json(200, o);
        }
    }

    /** A title page or an episode page; {} when there is no such page. */
    private JsonObject info(String id) {
        JsonObject o = new JsonObject();
        Matcher mt = PAGE.matcher(path(id));
        JsonObject t = mt.matches() ? bySlug(mt.group(1)) : null;
        if (t == null) return o;
        String slug = str(t, "slug");
        if (mt.group(2) != null) {
            int n = Integer.parseInt(mt.group(2));
            JsonArray eps = t.getAsJsonArray("episodes");
            if (eps == null || n < 1 || n > eps.size()) return o;
            o.addProperty("title", str(t, "title") + " - " + eps.get(n - 1).getAsString());
            o.addProperty("episode", "Episode " + n);
            o.addProperty("video", base + "/eplayvid/" + slug + "-ep" + n);
            o.add("servers", servers(t, slug + "-ep" + n));
            return o;
        }
        for (String k : new String[]{"title", "genre", "story", "type", "year", "country", "actor", "director"}) {
            o.addProperty(k, str(t, k));
        }
        o.addProperty("poster", poster(t));
        if (isMovie(t)) {
            o.addProperty("duration", str(t, "duration"));
            o.add("servers", servers(t, slug));
            o.addProperty("video", base + "/eplayvid/" + slug);
        } else {
            JsonArray eps = new JsonArray();
            JsonArray names = t.getAsJsonArray("episodes");
            for (int n = 1; n <= names.size(); n++) {
                JsonObject e = new JsonObject();
                e.addProperty("episode", "Episode " + n);
                e.addProperty("url", base + "/site/title/" + str(t, "slug") + "/episode-" + n + "/");
                eps.add(e);
            }
            o.addProperty("season", str(t, "season"));
            o.addProperty("ep_count", String.valueOf(names.size()));
            o.add("episodes", eps);
        }
        return o;
    }

    /** id = link + sub-link-search + query + sub-link-search-end: titles holding q, PAGE_SIZE a page. */
    private JsonObject search(String id) {
        Map<String, String> qp = new HashMap<>();
        int i = id.indexOf('?');
        if (i >= 0) {
            for (String kv : id.substring(i + 1).split("&")) {
                String[] p = kv.split("=", 2);
                qp.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
            }
        }
        String term = qp.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(qp.getOrDefault("page", "1")));
        } catch (NumberFormatException ignored) { }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : titles) {
            if (!term.isEmpty() && str(t, "title").toLowerCase(Locale.ROOT).contains(term)) hits.add(t);
        }
        JsonArray data = new JsonArray();
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(page * PAGE_SIZE, hits.size()); k++) data.add(card(hits.get(k)));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The cards of one genre (any case, '-' or ' '), or of the home rows movies, tv shows, latest, recently added. */
    private JsonArray genre(String name) {
        String g = norm(name);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : titles) {
            boolean in = switch (g) {
                case "movies" -> isMovie(t);
                case "tv shows" -> !isMovie(t);
                case "latest", "recently added" -> true;
                default -> Arrays.stream((str(t, "genre") + "," + str(t, "lists")).split(",")).map(StandInServer::norm).anyMatch(g::equals);
            };
            if (in) hits.add(t);
        }
        if (g.equals("latest")) hits.sort((a, b) -> str(b, "year").compareTo(str(a, "year")));
        if (g.equals("recently added")) hits.sort((a, b) -> str(b, "added").compareTo(str(a, "added")));
        JsonArray a = new JsonArray();
        hits.forEach(t -> a.add(card(t)));
        return a;
    }

    /** The stand-in's own pages and files, which the data's URLs point at. */
    private Reply self(Req q, String p) {
        if (PAGE.matcher(p).matches()) {
            JsonObject i = info(base + p);
            return i.size() == 0 ? error(404, "no such page") : html(str(i, "title"), base + p, esc(str(i, "story")));
        }
        if (p.equals("/site/search")) return html("Search", base + p + "?" + q.uri.getRawQuery(), "");
        String key = p.substring(p.lastIndexOf('/') + 1);
        if ((p.startsWith("/eplayvid/") || p.startsWith("/mirror/")) && byKey(key) != null) {
            return html("Player", base + p, "<video controls src=\"" + base + "/media/" + key + ".mp4\"></video>");
        }
        if (p.startsWith("/media/") && p.endsWith(".mp4") && byKey(key.substring(0, key.length() - 4)) != null) {
            return range(q, wav, "audio/wav");
        }
        if (p.startsWith("/cdn/") && p.endsWith(".png")) return new Reply(200, "image/png", image(p));
        return error(404, "not found: " + p);
    }

    private static Reply range(Req q, byte[] data, String type) {
        int len = data.length, from = 0, to = len - 1;
        Matcher m = RANGE.matcher(q.h("Range"));
        if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            return new Reply(200, type, data).header("Accept-Ranges", "bytes");
        }
        if (m.group(1).isEmpty()) {
            from = (int) Math.max(0, len - Long.parseLong(m.group(2)));
        } else {
            from = (int) Math.min(Long.parseLong(m.group(1)), len);
            if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), len - 1);
        }
        if (from >= len || from > to) return new Reply(416, type, new byte[0]).header("Content-Range", "bytes */" + len);
        return new Reply(206, type, Arrays.copyOfRange(data, from, to + 1))
                .header("Accept-Ranges", "bytes").header("Content-Range", "bytes " + from + "-" + to + "/" + len);
    }

    private JsonObject card(JsonObject t) {
        JsonObject c = new JsonObject();
        c.addProperty("title", str(t, "title"));
        c.addProperty("poster", poster(t));
        c.addProperty("link", page(t));
        c.addProperty("byline", str(t, "byline"));
        return c;
    }

    private JsonArray servers(JsonObject t, String key) {
        JsonArray a = new JsonArray();
        JsonArray list = t.getAsJsonArray("servers");
        for (int i = 0; list != null && i < list.size(); i++) {
            JsonObject s = list.get(i).getAsJsonObject().deepCopy();
            s.addProperty("url", base + "/mirror/" + (i + 1) + "/" + key);
            a.add(s);
        }
        return a;
    }

    private String page(JsonObject t) {
        return base + "/site/title/" + str(t, "slug") + ".html"; // the app cuts 5 characters off a page's last segment
    }

    private String poster(JsonObject t) {
        return base + "/cdn/posters/" + str(t, "slug") + ".png";
    }

    private JsonObject bySlug(String slug) {
        return titles.stream().filter(t -> str(t, "slug").equals(slug)).findFirst().orElse(null);
    }

    /** A media key: a movie's slug, or a show's slug + "-ep" + episode number. */
    private JsonObject byKey(String key) {
        Matcher m = KEY.matcher(key);
        JsonObject t = m.matches() ? bySlug(m.group(1)) : null;
        if (t == null || (m.group(2) == null) != isMovie(t)) return null;
        return m.group(2) == null || Integer.parseInt(m.group(2)) >= 1
                && Integer.parseInt(m.group(2)) <= t.getAsJsonArray("episodes").size() ? t : null;
    }

    private static boolean isMovie(JsonObject t) {
        return str(t, "type").equals("Movie");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ').trim();
    }

    private static String path(String url) {
        try {
            String p = URI.create(url.trim()).getPath();
            return p == null ? "" : p;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** The page URL in a page's HTML (the fallback POSTs the page itself), else the id header. */
    private static String canonical(String html, String id) {
        Matcher m = CANONICAL.matcher(html);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&") : id;
    }

    private static Reply html(String title, String url, String body) {
        String s = "<!DOCTYPE html><html><head><title>" + esc(title) + "</title><link rel=\"canonical\" href=\"" + esc(url)
                + "\"></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(code, o);
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A poster: a 120x180 PNG in a colour made from its name, with a light band. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, k -> {
            BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
            int colour = 0x404040 | (k.hashCode() & 0xBFBFBF);
            for (int y = 0; y < 180; y++) {
                for (int x = 0; x < 120; x++) img.setRGB(x, y, y >= 130 && y < 142 && x >= 10 && x < 110 ? 0xF0F0F0 : colour);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    /** A mono 16-bit 8 kHz PCM WAV of a 440 Hz tone, which ExoPlayer's WavExtractor reads. */
    private static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }
}
