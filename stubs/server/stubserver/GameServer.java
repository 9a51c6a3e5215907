// Stand-in for the game's server, for the tests and the example only; not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stands in for the game's server: a small HTTP server on loopback that answers every
 * GameApi endpoint the SDK calls, routed by path. Params come from the query string, URL-encoded or
 * multipart bodies, for GET and POST alike. Each reply is a JSON object with "code" (0 = success)
 * and "message" beside the payload keys the parsers read. State lives in memory: accounts, tokens,
 * SNS accounts, profiles, best scores per leaderboard and the message box loaded from a JSON file.
 * Signatures are not checked. Uploaded avatars and generated pictures are served under files/.
 */
public class GameServer implements HttpHandler {
    /** The message file used when none is given, relative to the working directory. */
    private static final String DEFAULT_MESSAGES = "stubs/server/stubserver/messages.json";
    /** The game id the base info hands out. */
    public static final int GAME_ID = 1001;
    /** The paths that answer 150101 without a known user_token. */
    private static final Set<String> NEED_TOKEN = Set.of("user/account/modifyprofile",
            "user/account/resetpwd", "user/account/update", "game/user/modify_profile",
            "game/msgbox/delete", "game/rewards/request", "leaderboard/score/submit");

    private static final String TERMS = "Terms of Service\n\n1. You may use this service to play and "
            + "talk with other players.\n2. Be kind to other players.\n3. Your account may be "
            + "restricted if you break these terms.";
    private static final String PRIVACY = "Privacy Policy\n\nWe keep your nickname, avatar and "
            + "scores to run the game's community features. We never sell your data. You can ask "
            + "us to delete your account at any time.";

    private final HttpServer server;
    private final String baseUrl;
    private final Random random = new Random();
    private boolean enabled = true;
    private final Map<String, Map<String, Object>> failures = new HashMap<String, Map<String, Object>>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, Account> snsAccounts = new HashMap<String, Account>();
    private final Set<String> snsTypes = new HashSet<String>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextUserId = 100001;
    private int nextFileId = 1;

    /** One account; the password is the opaque value the client sent ("" = none). */
    private static final class Account {
        String userId;
        String username;
        String nickname;
        String password = "";
        String email = "";
        String headUrl = "";
        String city = "";
        String token;
        String snsType = "";
        int gender;
        final Map<String, String> sns = new LinkedHashMap<String, String>();
    }

    /** One message of the box with its read/claimed/deleted state. */
    private static final class Message {
        final Map<String, Object> data;
        final long id;
        String status = "0";
        String clicked = "0";
        boolean deleted;

        Message(Map<String, Object> data) {
            this.data = data;
            id = number(str(data.get("msg_id")));
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("msg_id", String.valueOf(id));
            for (String key : new String[] {"type", "title", "content", "download_url", "icon_url",
                    "button_title"}) {
                m.put(key, str(data.get(key)));
            }
            m.put("create_time", String.valueOf(number(str(data.get("create_time")))));
            m.put("alert_level", String.valueOf(number(str(data.get("alert_level")))));
            m.put("status", status);
            m.put("clicked", clicked);
            return m;
        }
    }

    private GameServer(int port, String messageFile) throws IOException {
        loadMessages(messageFile == null ? DEFAULT_MESSAGES : messageFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the MD5 of "pass1234", as the client sends it
        newAccount("player1", "player1").password = "b4af804009cb036a4ccdc33431ef9ac9";
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port; a null messageFile means the default message file. */
    public static GameServer start(int port, String messageFile) {
        try {
            return new GameServer(port, messageFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Base info "enabled": "on" when true, "off" when false. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The next request to path (an ApiUrls path such as "game/msgbox/list") answers this error. */
    public synchronized void failNext(String path, int code, String message) {
        failures.put(path, error(code, message));
    }

    /** Args: [port] [messages file]; default port 18080 and the default message file. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        GameServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("GameServer listening on " + server.baseUrl);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring(6));
                return;
            }
            Params p = new Params(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Map<String, Object> reply;
            synchronized (this) {
                reply = failures.remove(path);
                if (reply == null) {
                    Account a = tokens.get(p.text("user_token"));
                    reply = a == null && NEED_TOKEN.contains(path) ? error(150101, "Invalid user token")
                            : route(path, p, a);
                }
            }
            if (reply == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, error(100404, "Unknown path: " + path));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, reply);
            }
        } catch (Exception e) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, error(100500, "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    /** The reply to path; a is the user of the request's token (never null on NEED_TOKEN paths). */
    private Map<String, Object> route(String path, Params p, Account a) {
        switch (path) {
            case "game/general/baseinfo": {
                Map<String, Object> r = ok();
                r.put("enabled", enabled ? "on" : "off");
                Map<String, Object> app = new LinkedHashMap<String, Object>();
                app.put("game_id", GAME_ID);
                app.put("app_icon_url", baseUrl + "files/app_icon.png");
                r.put("app_info", app);
                return r;
            }
            case "game/startup/upload":
                return ok();
            case "user/account/register_by_nickname": {
                String name = p.text("username").trim();
                if (nicknameTaken(name, null)) {
                    return error(150203, "Nickname already taken");
                }
                a = newAccount(name, name);
                a.password = p.text("password");
                return user(a);
            }
            case "user/account/login_by_nickname": {
                String name = p.text("username").trim();
                a = accounts.get(name);
                for (Account other : accounts.values()) {
                    if (a == null && name.equals(other.nickname)) {
                        a = other;
                    }
                }
                if (a == null || !a.password.equals(p.text("password"))) {
                    return error(150202, "Wrong nickname or password");
                }
                a.snsType = "";
                return user(a);
            }
            case "user/account/login_by_sns": {
                String type = p.text("snstype");
                a = snsAccounts.get(type + ":" + p.text("sns_user_id"));
                if (a == null) {
                    return error(150301, "This SNS account is not registered");
                }
                a.snsType = type;
                return user(a);
            }
            case "user/account/register_by_sns": {
                String type = p.text("snstype");
                String snsId = p.text("sns_user_id");
                String name = p.text("nickname").trim();
                snsTypes.add(type);
                a = snsAccounts.get(type + ":" + snsId);
                if (a == null) {
                    if (!name.isEmpty() && nicknameTaken(name, null)) {
                        return error(150203, "Nickname already taken");
                    }
                    a = newAccount(name.isEmpty() ? type + "_" + snsId : name, name);
                    a.sns.put(type, snsId);
                    snsAccounts.put(type + ":" + snsId, a);
                }
                a.snsType = type;
                return user(a);
            }
            case "user/account/modifyprofile": {
                if (p.has("password") && !a.password.isEmpty() && !a.password.equals(p.text("password"))) {
                    return error(150214, "Password error");
                }
                if (!rename(a, p.text("nickname").trim())) {
                    return error(150203, "Nickname already taken");
                }
                if (p.has("password")) {
                    a.password = p.text("password");
                }
                if (p.has("email")) {
                    a.email = p.text("email");
                }
                if (p.has("city")) {
                    a.city = p.text("city");
                }
                if (p.has("gender")) {
                    a.gender = (int) number(p.text("gender"));
                }
                storeAvatar(a, p.bytes("headdata"));
                return user(a);
            }
            case "user/account/resetpwd": {
                if (!a.password.equals(p.text("password"))) {
                    return error(150214, "Password error");
                }
                a.password = p.text("newpassword");
                return user(a);
            }
            case "user/account/update": {
                if (!rename(a, p.text("nickname").trim())) {
                    return error(150203, "Nickname already taken");
                }
                if (p.has("gender")) {
                    a.gender = (int) number(p.text("gender"));
                }
                storeAvatar(a, p.bytes("head_url"));
                // an SNS type as a key binds that SNS account (its value) to this one
                for (String key : p.names()) {
                    String snsId = p.text(key);
                    if (snsTypes.contains(key) && !snsId.isEmpty()) {
                        a.sns.put(key, snsId);
                        snsAccounts.put(key + ":" + snsId, a);
                    }
                }
                return user(a);
            }
            case "game/user/modify_profile":
                return rename(a, p.text("nickname").trim()) ? user(a) : error(150203, "Nickname already taken");
            case "user/account/terms":
                return content(TERMS);
            case "user/account/privacypolicy":
                return content(PRIVACY);
            case "game/msgbox/latest": {
                long after = number(p.text("last_msg_id"));
                long newest = Math.max(after, 0);
                List<Object> contents = new ArrayList<Object>();
                for (Message m : messages) {
                    if (!m.deleted) {
                        if (m.id > after) {
                            contents.add(m.toJson());
                        }
                        newest = Math.max(newest, m.id);
                    }
                }
                return notices(contents.size(), newest, contents);
            }
            case "game/msgbox/list": {
                long before = number(p.text("last_msg_id"));
                int size = (int) number(p.text("pagesize"));
                if (size <= 0) {
                    size = 15;
                }
                long last = Math.max(before, 0);
                int total = 0;
                List<Object> contents = new ArrayList<Object>();
                for (Message m : messages) {
                    if (m.deleted) {
                        continue;
                    }
                    total++;
                    if ((before <= 0 || m.id < before) && contents.size() < size) {
                        contents.add(m.toJson());
                        last = m.id;
                    }
                }
                return notices(total, last, contents);
            }
            case "game/msgbox/read": {
                for (String id : p.text("msg_ids").split(",")) {
                    Message m = message(id.trim());
                    if (m != null) {
                        if ("0".equals(m.status)) {
                            m.status = "1";
                        }
                        m.clicked = "1";
                    }
                }
                return ok();
            }
            case "game/msgbox/delete": {
                Message m = message(p.text("msg_id"));
                if (m == null) {
                    return error(150802, "Message not found");
                }
                m.deleted = true;
                return ok();
            }
            case "game/rewards/request": {
                Message m = message(p.text("msg_id"));
                if (m == null || !"reward".equals(m.data.get("type"))) {
                    return error(150803, "This message has no reward");
                }
                if ("2".equals(m.status)) {
                    return error(150803, "This reward has already been claimed");
                }
                m.status = "2";
                m.clicked = "1";
                Map<String, Object> r = ok();
                Object rewards = m.data.get("rewards");
                r.put("contents", rewards instanceof List ? rewards : new ArrayList<Object>());
                return r;
            }
            case "game/deeplink/request": {
                Message m = message(p.text("msg_id"));
                String link = m == null ? "" : str(m.data.get("link_schems"));
                if (link.isEmpty()) {
                    return error(150803, "This message has no link");
                }
                Map<String, Object> contents = new LinkedHashMap<String, Object>();
                contents.put("link_schems", link);
                Map<String, Object> r = ok();
                r.put("contents", contents);
                return r;
            }
            case "game/message/promotion":
                return message(p.text("msg_id")) == null ? error(150803, "Message not found") : ok();
            case "game/user/randomlist": {
                List<Object> pool = new ArrayList<Object>();
                for (Account other : accounts.values()) {
                    Map<String, Object> u = new LinkedHashMap<String, Object>();
                    u.put("user_id", other.userId);
                    u.put("nickname", other.nickname);
                    u.put("username", other.username);
                    u.put("head_url", other.headUrl);
                    pool.add(u);
                }
                Collections.shuffle(pool, random);
                Map<String, Object> r = ok();
                r.put("users", pool.subList(0, Math.min(pool.size(), (int) number(p.text("count")))));
                return r;
            }
            case "leaderboard/users/list":
                return leaderboard(p);
            case "leaderboard/score/submit":
                scores.computeIfAbsent(p.text("leaderboard_id"), k -> new LinkedHashMap<String, Long>())
                        .merge(a.userId, number(p.text("scores")), Math::max);
                return ok();
            default:
                return null;
        }
    }

    /** Ranked rows from offset "cursor", "count" rows; "" cursor strings mean no such page. */
    private Map<String, Object> leaderboard(Params p) {
        String board = p.text("leaderboard_id");
        int cursor = (int) number(p.text("cursor"));
        int count = (int) number(p.text("count"));
        List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>();
        Map<String, Long> best = scores.get(board);
        if (best != null) {
            ranked.addAll(best.entrySet());
        }
        ranked.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        int total = ranked.size();
        int end = Math.min(total, cursor + count);
        List<Object> rows = new ArrayList<Object>();
        int myRank = 0;
        String myScore = "";
        for (int i = 0; i < total; i++) {
            Map.Entry<String, Long> e = ranked.get(i);
            if (e.getKey().equals(p.text("user_id"))) {
                myRank = i + 1;
                myScore = String.valueOf(e.getValue());
            }
            if (i >= cursor && i < end) {
                Account a = byUserId(e.getKey());
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("rank", String.valueOf(i + 1));
                row.put("score", String.valueOf(e.getValue()));
                row.put("user_id", e.getKey());
                row.put("nick_name", a.nickname);
                row.put("head_url", a.headUrl);
                rows.add(row);
            }
        }
        Map<String, Object> r = ok();
        r.put("total", total);
        r.put("previous_cursor_str", cursor > 0 ? String.valueOf(Math.max(0, cursor - count)) : "");
        r.put("next_cursor_str", end < total ? String.valueOf(end) : "");
        r.put("leaderboard_id", board);
        r.put("leaderboard_name", board);
        r.put("leaderboard_icon", baseUrl + "files/leaderboard_" + board + ".png");
        r.put("my_rank", myRank);
        r.put("my_score", myScore);
        r.put("leaderboards", rows);
        return r;
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> r = ok();
        r.put("user_id", a.userId);
        r.put("nickname", a.nickname);
        r.put("username", a.username);
        r.put("gender", a.gender);
        r.put("email", a.email);
        r.put("head_url", a.headUrl);
        r.put("city", a.city);
        r.put("user_token", a.token);
        r.put("password", a.password.isEmpty() ? 0 : 1);
        r.put("login_user_id", a.userId);
        r.put("sns_type", a.snsType);
        // a copy: the reply is written after the lock is let go
        r.put("sns_list", new LinkedHashMap<String, String>(a.sns));
        return r;
    }

    private Account newAccount(String username, String nickname) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.username = username;
        a.nickname = nickname;
        a.token = "tok" + a.userId + Long.toHexString(random.nextLong());
        accounts.put(username, a);
        tokens.put(a.token, a);
        return a;
    }

    /** Gives a the nickname name ("" keeps the one it has); false when another account has it. */
    private boolean rename(Account a, String name) {
        if (name.isEmpty()) {
            return true;
        }
        if (nicknameTaken(name, a)) {
            return false;
        }
        a.nickname = name;
        return true;
    }

    private boolean nicknameTaken(String name, Account self) {
        for (Account a : accounts.values()) {
            if (a != self && (name.equalsIgnoreCase(a.username) || name.equalsIgnoreCase(a.nickname))) {
                return true;
            }
        }
        return false;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Message message(String id) {
        for (Message m : messages) {
            if (!m.deleted && String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> notices(int total, long lastMsgId, List<Object> contents) {
        Map<String, Object> r = ok();
        r.put("total", total);
        r.put("last_msg_id", String.valueOf(lastMsgId));
        r.put("contents", contents);
        return r;
    }

    private static Map<String, Object> content(String text) {
        Map<String, Object> r = ok();
        r.put("content", text);
        return r;
    }

    private static Map<String, Object> ok() {
        return error(0, "");
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private void loadMessages(String file) throws IOException {
        Map<?, ?> root = (Map<?, ?>) Json.parse(new String(Files.readAllBytes(Paths.get(file)),
                StandardCharsets.UTF_8));
        for (Object item : (List<?>) root.get("messages")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) item;
            messages.add(new Message(data));
        }
        // Newest first
        messages.sort((x, y) -> Long.compare(y.id, x.id));
    }

    /** Keeps an uploaded picture (none when data is null or empty) as a's avatar. */
    private void storeAvatar(Account a, byte[] data) {
        if (data != null && data.length > 0) {
            String name = "upload_" + (nextFileId++) + ".jpg";
            files.put(name, data);
            a.headUrl = baseUrl + "files/" + name;
        }
    }

    // Uploaded files as sent; any other .png name gets a plain square picture coloured by its name.
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
            for (int i = 0; i < 64 * 64; i++) {
                image.setRGB(i % 64, i / 64, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            data = png.toByteArray();
        }
        if (data == null) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, error(100404, "Unknown file: " + name));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] data = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** The digits of text as a long, 0 when it is not a number. */
    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
