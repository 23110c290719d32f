// Stands in for the app's server: the theme feed, search, ranks, likes, download counts, token
// balances and purchases per user, restore, the auto-download pick, theme uploads and the themes'
// images. State is in memory, seeded from themes.json and the image folders beside this file.
package server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Run it with {@code main([port [dataDir]])}, or from a test with {@code start(dataDir, 0)}, which
 * listens on a free port of 127.0.0.1; {@code url()} gives the base URL and {@code stop()} ends it.
 */
public class StubServer {

    /** A theme; its field names, in snake_case, are the keys of the app's Spot. */
    static class Theme {
        int id, folderName, category, premium, tokenCost, layer1Mode, layer2Mode, specialFx, likes, downloads, reviewed;
        String themeName, username, tags, timestamp;
        /** Layers of an uploaded theme by file name; null for a seeded theme, whose files are on disk. */
        transient Map<String, byte[]> files;

        boolean complete() {
            return files == null || files.size() == 3;
        }
    }

    /** Ends a request with an HTTP error status and an error reply. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final List<String> LAYERS = Arrays.asList("0.jpg", "1.png", "2.png", "3.jpg");
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final File dir;
    private final List<Theme> themes = new ArrayList<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Set<Integer>> purchases = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    private StubServer(File dir) throws IOException {
        this.dir = dir;
        String seed = new String(Files.readAllBytes(new File(dir, "themes.json").toPath()), StandardCharsets.UTF_8);
        themes.addAll(Arrays.asList(gson.fromJson(seed, Theme[].class)));
        for (Theme t : themes) t.folderName = t.id;
    }

    /** Starts a server seeded from dataDir on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(File dataDir, int port) throws IOException {
        StubServer server = new StubServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** The base URL, as ApiManager.BASE_URL takes it: http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The download count of a theme. */
    public int downloads(int themeId) {
        return theme(themeId).downloads;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(new File(args.length > 1 ? args[1] : "stubs/server"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/small_themes/") || path.startsWith("/full_themes/")) {
                image(ex, path.split("/"));
                return;
            }
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.equals("/upload")) {
                send(ex, 200, upload(type, body));
                return;
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            send(ex, 200, reply(path, p));
        } catch (Fail f) {
            send(ex, f.code, error(f.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, error("bad request"));
        }
    }

    private Object reply(String path, Map<String, String> p) {
        Map<String, Object> r = ok();
        switch (path) {
            case "/themes": {
                int filter = num(p, "filter"), category = num(p, "category");
                // Filter 3 with no category (-1: the menu's item, or a restart after a category) lists all.
                if (filter == 3 && (category < -1 || category > 11)) throw new Fail(400, "unknown category");
                List<Theme> list = new ArrayList<>();
                for (Theme t : visible()) {
                    if ((filter != 1 || t.premium == 1) && (filter != 3 || category < 0 || t.category == category)) list.add(t);
                }
                r.put("spots", page(list, p));
                return r;
            }
            case "/search": {
                String query = String.valueOf(p.get("query")).trim().toLowerCase(Locale.US);
                if (!p.containsKey("query") || query.length() < 3) throw new Fail(400, "query too short");
                List<Theme> list = new ArrayList<>();
                for (Theme t : visible()) {
                    if ((t.themeName + " " + t.tags).toLowerCase(Locale.US).contains(query)) list.add(t);
                }
                r.put("spots", page(list, p));
                return r;
            }
            case "/ranks": {
                final int category = num(p, "category");
                if (category < 0 || category > 2) throw new Fail(400, "unknown ranking");
                List<Theme> list = new ArrayList<>();
                for (Theme t : visible()) if (category != 0 || t.premium == 1) list.add(t);
                list.sort(Comparator.comparingInt((Theme t) -> category == 1 ? t.likes : t.downloads).reversed());
                r.put("spots", list.subList(0, Math.min(50, list.size())));
                return r;
            }
            case "/like": {
                Theme t = theme(num(p, "themeId"));
                int action = num(p, "action");
                if (action != 0 && action != 1) throw new Fail(400, "unknown action");
                t.likes = Math.max(0, t.likes + (action == 0 ? 1 : -1));
                return r;
            }
            case "/register_download":
                theme(num(p, "themeId")).downloads++;
                return r;
            case "/update_tokens": {
                String user = user(p);
                int change = num(p, "updateType"), balance = balances.getOrDefault(user, 0);
                if (!Boolean.parseBoolean(p.get("isPurchase"))) {
                    Theme t = theme(num(p, "themeId"));
                    if (balance + change < 0) return error("Not enough credits");
                    purchases.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(t.id);
                }
                balances.put(user, balance + change);
                r.put("updateType", balance + change);
                return r;
            }
            case "/restore": {
                String user = user(p);
                List<String> ids = new ArrayList<>();
                for (int id : purchases.getOrDefault(user, new LinkedHashSet<>())) ids.add(String.valueOf(id));
                r.put("balance", balances.getOrDefault(user, 0));
                r.put("purchases", ids);
                return r;
            }
            case "/auto_download": {
                List<Theme> free = new ArrayList<>();
                for (Theme t : visible()) if (t.premium == 0) free.add(t);
                if (free.isEmpty()) throw new Fail(404, "no theme");
                Theme t = free.get(random.nextInt(free.size()));
                r.put("themeId", t.id);
                r.put("themeName", t.themeName);
                r.put("layer1mode", t.layer1Mode);
                r.put("layer2mode", t.layer2Mode);
                r.put("specialFx", t.specialFx);
                return r;
            }
            default:
                throw new Fail(404, "not found");
        }
    }

    /**
     * One layer of a theme: 0.jpg with referencingId 0 creates the theme, 1.png and 2.png join the
     * theme of their referencingId. The theme is listed once it has all three. Text parts are JSON.
     */
    private Object upload(String type, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) throw new Fail(400, "not multipart");
        Map<String, String> p = new HashMap<>();
        String file = null;
        byte[] image = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || !part.endsWith("\r\n")) continue;
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (filename.find()) {
                file = filename.group(1);
                image = value;
            } else {
                p.put(name.group(1), new JsonParser().parse(new String(value, StandardCharsets.UTF_8)).getAsString());
            }
        }
        int ref = num(p, "referencingId");
        if (image == null || !LAYERS.subList(0, 3).contains(file) || (ref == 0) != file.equals("0.jpg")) {
            throw new Fail(400, "expected layer 0.jpg, or 1.png or 2.png with a referencingId");
        }
        Theme t;
        if (ref == 0) {
            t = new Theme();
            for (Theme o : themes) t.id = Math.max(t.id, o.id + 1);
            t.folderName = t.id;
            t.themeName = p.get("themeName");
            t.username = p.get("themeAuthor");
            t.tags = String.valueOf(p.get("themeTags")).trim();
            t.reviewed = num(p, "reviewed");
            t.layer1Mode = num(p, "layer1Mode");
            t.layer2Mode = num(p, "layer2Mode");
            t.specialFx = num(p, "specialFx");
            t.category = num(p, "category");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            t.timestamp = format.format(new Date());
            t.files = new HashMap<>();
            themes.add(t);
        } else {
            t = theme(ref);
            if (t.files == null) throw new Fail(400, "not an uploaded theme");
        }
        t.files.put(file, image);
        Map<String, Object> r = ok();
        r.put("referencingId", t.id);
        return r;
    }

    /** /small_themes/<id>/<file> or /full_themes/<id>/<file>; an upload's 0.jpg is also its 3.jpg. */
    private void image(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length != 4 || !LAYERS.contains(parts[3])) throw new Fail(404, "not found");
        Theme t = theme(Integer.parseInt(parts[2]));
        byte[] data;
        if (t.files != null) {
            data = t.files.get(parts[3].equals("3.jpg") ? "0.jpg" : parts[3]);
        } else {
            File f = new File(dir, parts[1] + "/" + t.id + "/" + parts[3]);
            data = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (data == null) throw new Fail(404, "not found");
        ex.getResponseHeaders().set("Content-Type", parts[3].endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    /** Complete themes, newest first. */
    private List<Theme> visible() {
        List<Theme> list = new ArrayList<>();
        for (Theme t : themes) if (t.complete()) list.add(t);
        list.sort(Comparator.comparing((Theme t) -> t.timestamp).thenComparingInt(t -> t.id).reversed());
        return list;
    }

    private List<Theme> page(List<Theme> list, Map<String, String> p) {
        int offset = num(p, "offset"), count = num(p, "count");
        if (offset < 0 || count < 1) throw new Fail(400, "bad page");
        return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
    }

    private Theme theme(int id) {
        for (Theme t : themes) if (t.id == id) return t;
        throw new Fail(404, "unknown theme");
    }

    private static String user(Map<String, String> p) {
        String user = p.get("userId");
        if (user == null || user.isEmpty()) throw new Fail(400, "no user");
        return user;
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", false);
        return r;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", true);
        r.put("errorMsg", message);
        return r;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] data = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        ex.close();
    }
}
