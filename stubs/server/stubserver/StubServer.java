/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on the JDK's
 * HTTP server, data in memory, listening on 127.0.0.1. Under /sns/ it also answers as WeChat's web
 * API (WeChatApi), and under /v1/ as Dianping's business search (DianpingApi), as a proxy for their
 * hosts. It answers every request ApiClient sends with the envelope {"status":..,"message":..,"data":..}: status 1 success, 0 failure with a
 * message, 2 an openid account that is not registered yet. A GET of an uploaded name answers the
 * upload, and of a face/ address, which the sign-in stand-ins hand out, a placeholder face.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every reply is built from in-memory lists and maps that are lost on stop: route handles
 * accounts, update checks and suggestions itself, sends /sns/ paths to WeChatApi, /v1/ paths to
 * DianpingApi and everything else to GameStore, and a null reply goes out as a 404.
 */
public class StubServer {

    /** A plain placeholder face: one grey square, as a PNG. */
    private static final byte[] FACE = face();

    private final HttpServer server;
    private final Gson gson = new Gson();
    final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
    final Map<String, String> passwords = new HashMap<String, String>();
    final List<Map<String, Object>> suggestions = new ArrayList<Map<String, Object>>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<Map<String, Object>> releases = new ArrayList<Map<String, Object>>();
    private int nextUserId = 1001;
    final GameStore store = new GameStore(this);
    /**
     * Tokens this hands out stay valid for the server's whole life, even though they report
     * expires_in 7200, and a code can be exchanged any number of times; WeChat, unlike this stub,
     * lets an access token lapse after that time and accepts each code only once.
     */
    private final WeChatApi weChat = new WeChatApi();
    private final DianpingApi dianping = new DianpingApi();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's EncAdapter points at, with no trailing "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Publishes a version of the app; update checks from older versions are offered it. */
    public synchronized void addRelease(int versionCode, String versionName, String downloadUrl, String updateInfo,
            boolean force) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("versionCode", String.valueOf(versionCode));
        r.put("versionName", versionName);
        r.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        r.put("downloadUrl", downloadUrl);
        r.put("forceUpdate", force ? 1 : 0);
        r.put("updateInfo", updateInfo);
        releases.add(r);
    }

    private Object releasesAfter(String versionCode) {
        long current;
        try {
            current = Long.parseLong(versionCode);
        } catch (RuntimeException e) {
            return fail(0, "版本号不对");
        }
        List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : releases) {
            if (Long.parseLong((String) r.get("versionCode")) > current) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(r);
                copy.put("latest", r == releases.get(releases.size() - 1) ? 1 : 0);
                newer.add(copy);
            }
        }
        return ok(newer);
    }

    public synchronized int suggestionCount() {
        return suggestions.size();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("stub server on " + stub.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(ex.getRequestBody());
        // A GET of an uploaded name, or of a face the sign-in stand-ins name, answers the image.
        byte[] image = !"GET".equals(ex.getRequestMethod()) ? null
                : path.startsWith("/face/") ? FACE : uploaded(path.substring(1));
        Object reply = null;
        if (image == null) {
            synchronized (this) {
                reply = path.equals("/upload/image") ? upload(raw, type) : route(path, form(ex.getRequestURI().getRawQuery(),
                        type != null && type.startsWith("application/x-www-form-urlencoded")
                                ? new String(raw, StandardCharsets.UTF_8) : null));
            }
        }
        byte[] body = image != null ? image : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? URLConnection.guessContentTypeFromName(path)
                : "application/json; charset=utf-8");
        ex.sendResponseHeaders(image == null && reply == null ? 404 : 200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(String... parts) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    /**
     * Keeps the multipart request's file and answers its stored name, relative, as the app builds
     * photo addresses from it.
     */
    private Object upload(byte[] raw, String type) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", header);
        int end = b < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9).replace("\"", ""), start);
        if (header < 0 || start < 0 || end <= start + 4) {
            r.put("code", "0");
            r.put("message", "没有文件");
            return r;
        }
        String fileName = text.substring(header + 10, text.indexOf('"', header + 10));
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = "upload/" + (uploads.size() + 1) + ext;
        uploads.put(name, java.util.Arrays.copyOfRange(raw, start + 4, end));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("filename", name);
        r.put("code", "1");
        r.put("message", "");
        r.put("data", data);
        return r;
    }

    /** The bytes stored under an uploaded name, or null. */
    public synchronized byte[] uploaded(String name) {
        return uploads.get(name);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] face() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x90A4AE));
        graphics.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", 1);
        r.put("message", "");
        r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(int status, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", status);
        r.put("message", message);
        r.put("data", null);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    Map<String, Object> userById(String userId) {
        for (Map<String, Object> u : users) {
            if (u.get("userId").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userByName(String name) {
        for (Map<String, Object> u : users) {
            if (name.equals(u.get("openId")) || name.equals(u.get("phone"))) {
                return u;
            }
        }
        return null;
    }

    private boolean phoneTaken(String phone, Object exceptUserId) {
        for (Map<String, Object> u : users) {
            if (phone.equals(u.get("phone")) && !u.get("userId").equals(exceptUserId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object route(String path, Map<String, String> p) {
        switch (path) {
        case "/user/register":
            return register(p);
        case "/user/login":
            return login(p);
        case "/user/checkPhone":
            return phoneTaken(p.getOrDefault("phone", ""), null) ? fail(0, "该手机号已被绑定") : ok(null);
        case "/user/updatePhone":
            return updatePhone(p);
        case "/user/updateToken":
            return updateUser(p, "xgToken", true);
        case "/user/updatePub":
            return updateUser(p, "pub", false);
        case "/user/updatePush":
            return updateUser(p, "proppush", false);
        case "/user/updateClasses":
            Object r = updateUser(p, "propclasses", false);
            return r == null || !Integer.valueOf(1).equals(((Map<?, ?>) r).get("status")) ? r : updateUser(p, "propcustom", false);
        case "/user/logoff":
            return userById(p.getOrDefault("userId", "")) == null ? fail(0, "用户不存在") : ok(null);
        case "/user/detail":
            Map<String, Object> user = userById(p.getOrDefault("userId", ""));
            return user == null ? fail(0, "用户不存在") : ok(store.withCounts(user));
        case "/app/checkUpdate":
            return releasesAfter(p.get("versionCode"));
        case "/suggestion/add":
            if (empty(p.get("content"))) {
                return fail(0, "请输入内容");
            }
            suggestions.add(new HashMap<String, Object>(p));
            return ok(null);
        default:
            if (path.startsWith("/sns/")) {
                return weChat.route(path, p);
            }
            return path.startsWith("/v1/") ? dianping.route(path, p) : store.route(path, p);
        }
    }

    private Object register(Map<String, String> p) {
        String openId = p.get("openId");
        String phone = p.getOrDefault("phone", "");
        int userType = Integer.parseInt(p.getOrDefault("userType", "0"));
        if (empty(openId)) {
            return fail(0, "请输入用户名");
        }
        if (userType < 2 && empty(p.get("password"))) {
            return fail(0, "请输入密码");
        }
        if (userByName(openId) != null) {
            return fail(0, "该用户名已被注册");
        }
        if (!phone.isEmpty() && phoneTaken(phone, null)) {
            return fail(0, "该手机号已被注册");
        }
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        String id = String.valueOf(nextUserId++);
        u.put("userId", id);
        u.put("id", id);
        u.put("openId", openId);
        u.put("userType", userType);
        u.put("name", p.getOrDefault("name", openId));
        u.put("phone", phone);
        u.put("mobile", phone);
        u.put("sex", p.getOrDefault("sex", "1"));
        u.put("profile", p.getOrDefault("profile", ""));
        u.put("proppush", "1;1;1;1");
        u.put("propclasses", "1;2;3;4;5;6;7;8;9;10;0");
        u.put("propcustom", "");
        u.put("pub", "1");
        users.add(u);
        passwords.put(id, p.getOrDefault("password", ""));
        return ok(store.withCounts(u));
    }

    private Object login(Map<String, String> p) {
        String name = p.getOrDefault("userName", "");
        int userType = Integer.parseInt(p.getOrDefault("userType", "0"));
        Map<String, Object> u = empty(name) ? null : userByName(name);
        if (userType == 2 || userType == 3) {
            if (u == null || !Integer.valueOf(userType).equals(u.get("userType"))) {
                return fail(2, "该账号尚未注册");
            }
        } else if (u == null) {
            return fail(0, "用户不存在");
        } else if (!passwords.get(u.get("userId")).equals(p.getOrDefault("password", ""))) {
            return fail(0, "密码错误");
        }
        if (!empty(p.get("xgToken"))) {
            u.put("xgToken", p.get("xgToken"));
        }
        return ok(store.withCounts(u));
    }

    private Object updatePhone(Map<String, String> p) {
        Map<String, Object> u = userById(p.getOrDefault("userId", ""));
        String phone = p.getOrDefault("phone", "");
        if (u == null) {
            return fail(0, "用户不存在");
        }
        if (phone.isEmpty() || phoneTaken(phone, u.get("userId"))) {
            return fail(0, "该手机号已被绑定");
        }
        u.put("phone", phone);
        u.put("mobile", phone);
        return ok(null);
    }

    private Object updateUser(Map<String, String> p, String key, boolean returnUser) {
        Map<String, Object> u = userById(p.getOrDefault("userId", ""));
        if (u == null) {
            return fail(0, "用户不存在");
        }
        u.put(key, p.getOrDefault(key, ""));
        return ok(returnUser ? store.withCounts(u) : null);
    }
}
