// Backend stand-in for the app's HTTP API (/api/**/*.ashx and its web pages): an in-memory store seeded from stubs/backend/seed.json, reached through the JVM's http proxy setting.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request by its path, whatever the host. Tables live in one JsonObject ({@link #store()}), newest
 * rows first; {@link #reset()} reloads the seed. Lists page with per/page when per is sent, else return everything.
 */
public final class BackendServer {
    private static final String IMG = "http://img.stand-in.example/", WEB = "http://news.stand-in.example";
    /** Seed-only keys that the app never receives. */
    private static final Set<String> INTERNAL = Set.of("cat", "row", "topic", "hits", "user_pass", "platform", "openid");
    private static final Map<String, Function<Map<String, String>, JsonElement>> ROUTES = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static List<byte[]> files = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static HttpServer server;
    private static JsonObject db;

    static {
        ROUTES.put("/api/c/start.ashx", p -> {
            JsonObject o = db.getAsJsonObject("start").deepCopy();
            o.add("cart", db.get("channels").deepCopy());
            return o;
        });
        ROUTES.put("/api/c/login.ashx", BackendServer::login);
        ROUTES.put("/api/c/user.ashx", p -> {
            JsonObject u = find("users", "user_id", p.get("user_id"));
            return u == null ? fail("用户不存在") : ok(out(u));
        });
        ROUTES.put("/api/c/comments.ashx", BackendServer::comments);
        ROUTES.put("/api/c/user_collection.ashx", BackendServer::collection);
        ROUTES.put("/api/c/hits.ashx", p -> {
            JsonObject n = lookup(p.get("id"));
            if (n == null) return fail("文章不存在");
            n.addProperty("hits", (n.has("hits") ? n.get("hits").getAsInt() : 0) + 1);
            return ok(n.get("hits"));
        });
        ROUTES.put("/api/c/feedback.ashx", p -> {
            if (p.getOrDefault("con", "").trim().isEmpty()) return fail("反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("tel", p.getOrDefault("tel", ""));
            f.addProperty("con", p.get("con"));
            f.addProperty("dat", now());
            prepend("feedback", f);
            return ok("提交成功");
        });
        ROUTES.put("/api/c/yaoqing.ashx", BackendServer::invite);
        ROUTES.put("/api/c/area.ashx", p -> ok(table("districts").deepCopy()));
        ROUTES.put("/api/c/posts2021.ashx", p -> {
            String topic = p.getOrDefault("topicid", ""), cat = p.getOrDefault("category", ""), cart = p.getOrDefault("cartname", ""), id = p.getOrDefault("id", "");
            return ok(page(groups(rows("news", n -> !id.isEmpty() ? id.equals(s(n, "id")) : !topic.isEmpty() ? topic.equals(s(n, "topic"))
                    : cat.equals(s(n, "cat")) && (cart.isEmpty() || "县区".equals(cart) || s(n, "title").contains(cart)))), p));
        });
        ROUTES.put("/api/c/search.ashx", p -> ok(page(singles(rows("news", n -> s(n, "title").contains(p.getOrDefault("title", "")))), p)));
        ROUTES.put("/api/c/hd.ashx", p -> ok(page(singles(rows("huodong", n -> true)), p)));
        ROUTES.put("/api/epaper/posts.ashx", p -> ok(page(singles(rows("epaper", n -> true)), p)));
        ROUTES.put("/api/c/baoliao.ashx", BackendServer::baoliao);
        ROUTES.put("/api/c/service.ashx", p -> {
            JsonArray weather = new JsonArray();
            weather.add(db.get("weather").deepCopy());
            JsonArray d = new JsonArray();
            d.add(group("weather", weather));
            d.add(group("apply", table("services").deepCopy()));
            return ok(d);
        });
        ROUTES.put("/api/c/yinpin.ashx", p -> ok(page(wrapped(rows("yinpin", n -> true)), p)));
        ROUTES.put("/api/c/shipin.ashx", p -> ok(page(wrapped(rows("shipin", n -> true)), p)));
        ROUTES.put("/api/dy/wx_con.ashx", p -> {
            String gzh = p.getOrDefault("gzhid", "0"), cat = p.getOrDefault("category", "0");
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject w : rows("wx", w -> ("0".equals(gzh) || gzh.equals(s(w, "gzhid"))) && ("0".equals(cat) || cat.equals(s(w, "cartid")))))
                l.add(article(w));
            return ok(page(l, p));
        });
        ROUTES.put("/api/dy/my_con.ashx", p -> {
            List<String> ids = Arrays.asList(p.getOrDefault("category", "").split(","));
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject g : rows("gzh", g -> ids.contains(s(g, "gzhid")))) {
                JsonObject m = g.deepCopy();
                m.addProperty("id", s(g, "gzhid"));
                JsonArray info = new JsonArray();
                for (JsonObject w : rows("wx", w -> s(w, "gzhid").equals(s(g, "gzhid")))) info.add(article(w));
                m.add("infolist", info);
                l.add(m);
            }
            return ok(page(l, p));
        });
        ROUTES.put("/api/zhibo/zhibolist.ashx", p -> {
            String cat = p.getOrDefault("category", "");
            return ok(page(copies(rows("live", l -> cat.isEmpty() || cat.equals(s(l, "category")))), p));
        });
        ROUTES.put("/api/zhibo/phone/reply.ashx", p -> ok(page(copies(rows("replies", r -> s(r, "category").equals(p.get("category")))), p)));
    }

    private BackendServer() {
    }

    /** Starts the stand-in once on a free loopback port and points the JVM's http proxy at it; returns the port. */
    public static synchronized int start() {
        if (server == null) {
            if (db == null) reset();
            // Created on a daemon thread so that the server's own threads are daemons and never keep the JVM alive.
            FutureTask<HttpServer> task = new FutureTask<>(() -> {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                return s;
            });
            Thread t = new Thread(task);
            t.setDaemon(true);
            t.start();
            try {
                server = task.get();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1"); // https (the SDKs' reports) stays here too: the stand-in refuses the tunnel
        System.setProperty("https.proxyPort", String.valueOf(port));
        return port;
    }

    /** The live store: one JsonObject of tables (JsonArrays, newest first) as loaded from the seed and changed since. */
    public static synchronized JsonObject store() {
        if (db == null) reset();
        return db;
    }

    /** One table of the store, e.g. table("feedback"), table("users"), table("comments"). */
    public static synchronized JsonArray table(String name) {
        return store().getAsJsonArray(name);
    }

    /** The method and URI of each request since the last reset, oldest first. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Drops every change and reloads the seed file stubs/backend/seed.json. */
    public static synchronized void reset() {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(seed().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed().getAbsolutePath(), e);
        }
        uploads.clear();
        requests.clear();
    }

    private static File seed() {
        return new File("stubs/backend/seed.json");
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (BackendServer.class) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            List<byte[]> parts = new ArrayList<>();
            parse(ex.getRequestURI().getRawQuery(), false, p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), parts);
                else parse(new String(body, StandardCharsets.ISO_8859_1), true, p);
            }
            Function<Map<String, String>, JsonElement> route = ROUTES.get(path);
            if (route != null) {
                String json;
                synchronized (BackendServer.class) {
                    if (db == null) reset();
                    files = parts;
                    json = route.apply(p).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
                byte[] img = image(path);
                send(ex, img == null ? 404 : 200, "image/png", img);
            } else if (path.matches("(?i).*\\.(mp3|mp4|m3u8|apk)")) {
                send(ex, 404, "text/plain", null);
            } else {
                send(ex, 200, "text/html; charset=utf-8", html(path, p).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", null);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }

    /** A placeholder PNG from stubs/backend/img: "/p/w_2.png" and "/p/ep301_2.png" give 2.png; "/up/..." is an upload. */
    private static byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/up/")) {
            synchronized (BackendServer.class) {
                return uploads.get(name);
            }
        }
        File f = new File(seed().getParentFile(), "img/" + name.substring(name.lastIndexOf('_') + 1));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** The web pages that the WebViews load: an article's page with the meta tags the app reads for sharing. */
    private static String html(String path, Map<String, String> p) {
        JsonObject n;
        synchronized (BackendServer.class) {
            n = lookup(p.getOrDefault("id", p.get("i")));
        }
        String title = n == null ? "掌上佳木斯" : s(n, "title"), des = n == null ? "" : s(n, "des");
        String pic = n == null ? "" : s(n, "pic").split("#")[0], share = n == null ? WEB + path : s(news(n), "share_url");
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title><meta name=\"title\" content=\"" + title
                + "\"><meta name=\"description\" content=\"" + des + "\"><meta name=\"pic\" content=\"" + pic
                + "\"><meta name=\"shareurl\" content=\"" + share + "\"></head><body><h1>" + title + "</h1><p>" + des
                + "</p></body></html>";
    }

    /** Query or form pairs; values may come raw (the app does not encode them) or %-encoded, both as UTF-8. */
    private static void parse(String raw, boolean form, Map<String, String> into) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(decode(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : decode(kv.substring(i + 1), form));
        }
    }

    private static String decode(String s, boolean form) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && form) {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** multipart/form-data: the file parts (with a filename) are collected in order. */
    private static void multipart(byte[] body, String boundary, List<byte[]> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0 || body[start - 2] == '-') break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String h = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            if (h.contains("filename=")) parts.add(data);
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- handlers with more than one action ----

    private static JsonElement login(Map<String, String> p) {
        String action = p.getOrDefault("action", ""), email = p.getOrDefault("user_email", "").trim(), pass = p.getOrDefault("user_pass", "");
        JsonObject u;
        switch (action) {
            case "login":
                u = find("users", "user_email", email);
                if (u == null || !u.has("user_pass")) return fail("用户不存在");
                return s(u, "user_pass").equals(pass) ? ok(out(u)) : fail("密码错误");
            case "qqlogin":
            case "wxlogin":
            case "wblogin":
                String platform = action.substring(0, 2), openid = p.getOrDefault("openid", "");
                if (openid.isEmpty()) return fail("授权信息不完整");
                List<JsonObject> found = rows("users", x -> platform.equals(s(x, "platform")) && openid.equals(s(x, "openid")));
                if (!found.isEmpty()) return ok(out(found.get(0)));
                u = user(p.getOrDefault("nickname", ""), p.getOrDefault("user_head", ""));
                u.addProperty("platform", platform);
                u.addProperty("openid", openid);
                return ok(out(u));
            case "register":
                String nickname = p.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty() || email.isEmpty() || pass.isEmpty()) return fail("请填写完整的注册信息");
                if (find("users", "user_email", email) != null) return fail("该邮箱已被注册");
                u = user(nickname, "");
                u.addProperty("user_email", email);
                u.addProperty("user_pass", pass);
                return ok("注册成功");
            case "zhuxiao":
                u = find("users", "user_id", p.get("user_id"));
                if (u == null) return fail("用户不存在");
                table("users").remove(u);
                rows("collections", c -> s(c, "user_id").equals(s(u, "user_id"))).forEach(table("collections")::remove);
                return ok("注销成功");
            default:
                return fail("未知操作");
        }
    }

    private static JsonObject user(String name, String head) {
        JsonObject u = new JsonObject();
        String id = nextId("users", "user_id");
        u.addProperty("user_id", id);
        u.addProperty("display_name", name.isEmpty() ? "用户" + id : name);
        u.addProperty("user_head", head.isEmpty() ? IMG + "p/4.png" : head);
        table("users").add(u);
        return u;
    }

    private static JsonElement comments(Map<String, String> p) {
        String post = p.getOrDefault("post_id", ""), uid = p.getOrDefault("user_id", "");
        if ("add".equals(p.get("action"))) {
            String text = p.getOrDefault("comment_content", "").trim();
            if (find("users", "user_id", uid) == null) return fail("请先登录");
            if (text.isEmpty() || post.isEmpty()) return fail("评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("comment_ID", nextId("comments", "comment_ID"));
            c.addProperty("comment_post_ID", post);
            c.addProperty("user_id", uid);
            c.addProperty("comment_content", text);
            c.addProperty("comment_date", now());
            prepend("comments", c);
            JsonArray d = new JsonArray();
            d.add(comment(c));
            return ok(d);
        }
        if (!post.isEmpty()) {
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject c : rows("comments", c -> post.equals(s(c, "comment_post_ID")))) l.add(comment(c));
            return ok(page(l, p));
        }
        // action=mylist, or list without post_id: the articles that the user commented on.
        Set<String> ids = new LinkedHashSet<>();
        rows("comments", c -> uid.equals(s(c, "user_id"))).forEach(c -> ids.add(s(c, "comment_post_ID")));
        return ok(page(singles(lookupAll(ids)), p));
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject o = c.deepCopy(), u = find("users", "user_id", s(c, "user_id"));
        o.addProperty("comment_author", u == null ? "网友" : s(u, "display_name"));
        o.addProperty("comment_author_email", u == null ? "" : s(u, "user_email"));
        o.addProperty("user_head", u == null ? IMG + "p/4.png" : s(u, "user_head"));
        o.addProperty("comment_approved", "1");
        o.addProperty("comment_parent", "0");
        return o;
    }

    private static JsonElement collection(Map<String, String> p) {
        String uid = p.getOrDefault("user_id", ""), inf = p.getOrDefault("inf_id", "");
        if ("add".equals(p.get("action"))) {
            if (uid.isEmpty() || inf.isEmpty()) return fail("请先登录");
            List<JsonObject> had = rows("collections", c -> uid.equals(s(c, "user_id")) && inf.equals(s(c, "inf_id")));
            if (!had.isEmpty()) {
                had.forEach(table("collections")::remove);
                return ok(new JsonPrimitive(0));
            }
            JsonObject c = new JsonObject();
            c.addProperty("user_id", uid);
            c.addProperty("inf_id", inf);
            prepend("collections", c);
            return ok(new JsonPrimitive(1));
        }
        Set<String> ids = new LinkedHashSet<>();
        rows("collections", c -> uid.equals(s(c, "user_id"))).forEach(c -> ids.add(s(c, "inf_id")));
        return ok(page(singles(lookupAll(ids)), p));
    }

    private static JsonElement invite(Map<String, String> p) {
        String code = p.getOrDefault("yqm", "").trim(), uid = p.getOrDefault("uid", "");
        if ("add".equals(p.get("action"))) {
            if (find("users", "user_id", uid) == null) return fail("请先登录");
            if (find("users", "user_id", code) == null) return fail("邀请码不存在");
            if (code.equals(uid)) return fail("不能填写自己的邀请码");
            if (find("invites", "uid", uid) != null) return fail("您已填写过邀请码");
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            r.addProperty("yqm", code);
            r.addProperty("dat", now());
            prepend("invites", r);
            return ok("提交成功");
        }
        JsonArray d = new JsonArray();
        for (JsonObject r : rows("invites", r -> uid.equals(s(r, "yqm")))) {
            JsonObject u = find("users", "user_id", s(r, "uid")), o = new JsonObject();
            o.addProperty("user_id", s(r, "uid"));
            o.addProperty("display_name", u == null ? "已注销用户" : s(u, "display_name"));
            o.addProperty("user_head", u == null ? IMG + "p/4.png" : s(u, "user_head"));
            o.addProperty("dat", s(r, "dat"));
            d.add(o);
        }
        return ok(d);
    }

    private static JsonElement baoliao(Map<String, String> p) {
        String uid = p.getOrDefault("user_id", "");
        if ("add".equals(p.get("action"))) {
            String content = p.getOrDefault("content", "").trim();
            if (find("users", "user_id", uid) == null) return fail("请先登录");
            if (content.isEmpty()) return fail("爆料内容不能为空");
            String id = nextId("baoliao", "id");
            List<String> pics = new ArrayList<>();
            for (byte[] f : files) {
                String name = "b" + id + "_" + pics.size() + ".png";
                uploads.put(name, f);
                pics.add(IMG + "up/" + name);
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            b.addProperty("user_id", uid);
            b.addProperty("cart", p.get("cart"));
            b.addProperty("title", content);
            b.addProperty("content", content);
            b.addProperty("pic", pics.isEmpty() ? "" : pics.get(0));
            b.addProperty("pics", String.join("|", pics));
            b.addProperty("dat", now());
            b.addProperty("check", "0");
            b.addProperty("status", "0");
            b.addProperty("zhibo_id", "0");
            b.addProperty("ali_url", "");
            prepend("baoliao", b);
            return ok("提交成功");
        }
        String check = p.getOrDefault("check", ""), status = p.getOrDefault("status", "");
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject b : rows("baoliao", b -> (check.isEmpty() || check.equals(s(b, "check")))
                && (status.isEmpty() || status.equals(s(b, "status"))) && (uid.isEmpty() || uid.equals(s(b, "user_id"))))) {
            JsonObject o = b.deepCopy(), u = find("users", "user_id", s(b, "user_id"));
            o.addProperty("display_name", u == null ? "网友" : s(u, "display_name"));
            o.addProperty("user_head", u == null ? IMG + "p/4.png" : s(u, "user_head"));
            o.addProperty("url", WEB + "/m/baoliao.aspx?id=" + s(b, "id") + "&db=jamus");
            l.add(o);
        }
        return ok(page(l, p));
    }

    // ---- store helpers ----

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.add("data", data instanceof JsonElement ? (JsonElement) data
                : data instanceof List ? listToArray((List<?>) data) : new JsonPrimitive(String.valueOf(data)));
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("data", message);
        return o;
    }

    private static JsonArray listToArray(List<?> l) {
        JsonArray a = new JsonArray();
        for (Object e : l) a.add((JsonElement) e);
        return a;
    }

    private static List<JsonElement> page(List<JsonElement> l, Map<String, String> p) {
        if (!p.containsKey("per")) return l;
        int per = Integer.parseInt(p.get("per")), from = (Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))) - 1) * per;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + per));
    }

    private static List<JsonObject> rows(String table, Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(table)) if (keep.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(String table, String key, String value) {
        List<JsonObject> l = rows(table, o -> value != null && value.equals(s(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    /** An article, activity or e-paper issue by id. */
    private static JsonObject lookup(String id) {
        for (String t : new String[]{"news", "huodong", "epaper"}) {
            JsonObject n = find(t, "id", id);
            if (n != null) return n;
        }
        return null;
    }

    private static List<JsonObject> lookupAll(Set<String> ids) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : ids) if (lookup(id) != null) l.add(lookup(id));
        return l;
    }

    private static void prepend(String table, JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        a.addAll(table(table));
        db.add(table, a);
    }

    private static String nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : rows(table, o -> s(o, key).matches("\\d+"))) max = Math.max(max, Long.parseLong(s(o, key)));
        return String.valueOf(max + 1);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A row as the app receives it, without the seed-only keys. */
    private static JsonObject out(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        return o;
    }

    /** A News row: label 0 (article), the article page as link and share_url, unless the seed gives them. */
    private static JsonObject news(JsonObject row) {
        JsonObject o = out(row);
        String id = s(row, "id");
        if (!o.has("label")) o.addProperty("label", "0");
        if (!o.has("link")) o.addProperty("link", WEB + "/api/detail.aspx?id=" + id + "&db=jamus");
        if (!o.has("share_url")) o.addProperty("share_url", WEB + "/m/detail.aspx?id=" + id + "&db=jamus");
        return o;
    }

    private static JsonObject group(String type, JsonArray list) {
        JsonObject g = new JsonObject();
        g.addProperty("type", type);
        g.add("list", list);
        return g;
    }

    /** Newses groups in row order: each "news" row is a group of its own; hd, ad and kuaixun rows join one group per type. */
    private static List<JsonElement> groups(List<JsonObject> rows) {
        List<JsonElement> l = new ArrayList<>();
        Map<String, JsonArray> open = new HashMap<>();
        for (JsonObject n : rows) {
            String type = n.has("row") ? s(n, "row") : "news";
            JsonArray list = "news".equals(type) ? null : open.get(type);
            if (list == null) {
                l.add(group(type, list = new JsonArray()));
                if (!"news".equals(type)) open.put(type, list);
            }
            list.add(news(n));
        }
        return l;
    }

    private static List<JsonElement> singles(List<JsonObject> rows) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject n : rows) {
            JsonArray list = new JsonArray();
            list.add(news(n));
            l.add(group("news", list));
        }
        return l;
    }

    /** ResponseData groups: {"list":[item]} per item (audio playlist, video feed). */
    private static List<JsonElement> wrapped(List<JsonObject> rows) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject g = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(out(r));
            g.add("list", a);
            l.add(g);
        }
        return l;
    }

    private static List<JsonElement> copies(List<JsonObject> rows) {
        List<JsonElement> l = new ArrayList<>();
        rows.forEach(r -> l.add(out(r)));
        return l;
    }

    private static JsonObject article(JsonObject w) {
        JsonObject o = out(w), g = find("gzh", "gzhid", s(w, "gzhid"));
        o.addProperty("sourcename", g == null ? "" : s(g, "sourcename"));
        return o;
    }
}
