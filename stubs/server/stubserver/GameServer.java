// Stand-in for the game's server (GAPS §6), for the tests and the example only; not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the game's server (GAPS §6): a small HTTP server on loopback that answers every
 * GameApi endpoint a job calls, routed by path. Params come from the query string, URL-encoded or
 * multipart bodies, for GET and POST alike. Each reply is a JSON object with "code" (0 = success)
 * and "message" beside the payload keys the parsers read. State lives in memory: accounts, tokens,
 * SNS accounts, profiles, best scores per leaderboard and the message box loaded from a JSON file.
 * Signatures are not checked. Uploaded avatars and generated pictures are served under files/.
 */
public class GameServer implements HttpHandler {
    /** The message file used when none is given, relative to the working directory. */
    public static final String DEFAULT_MESSAGES = "stubs/server/stubserver/messages.json";
    /** The game id the base info hands out. */
    public static final int GAME_ID = 1001;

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
    private final Map<String, Object[]> failures = new HashMap<String, Object[]>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, Account> snsAccounts = new HashMap<String, Account>();
    private final Set<String> snsTypes = new HashSet<String>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private final List<Map<String, Object>> sampleUsers = new ArrayList<Map<String, Object>>();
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
        String status;
        String clicked;
        boolean deleted;
        int clicks;

        Message(Map<String, Object> data) {
            this.data = data;
            id = number(str(data.get("msg_id")));
            status = data.containsKey("status") ? str(data.get("status")) : "0";
            clicked = data.containsKey("clicked") ? str(data.get("clicked")) : "0";
        }

        String type() {
            return str(data.get("type"));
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
        loadMessages(messageFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String[] names = {"Aiko", "Ben", "Chloe", "Dmitri", "Elena", "Farid", "Grace", "Hugo",
                "Ines", "Jun"};
        for (int i = 0; i < names.length; i++) {
            String id = String.valueOf(2001 + i);
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("user_id", id);
            user.put("nickname", names[i]);
            user.put("username", names[i].toLowerCase());
            user.put("head_url", baseUrl + "files/avatar_" + id + ".png");
            List<Object> games = new ArrayList<Object>();
            games.add(game(String.valueOf(GAME_ID)));
            if (i % 3 == 0) {
                games.add(game(String.valueOf(GAME_ID + 1)));
            }
            user.put("authorized_games", games);
            sampleUsers.add(user);
        }
        Account tester = newAccount("player1", "player1");
        tester.password = md5("pass1234");
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port; a null messageFile means {@link #DEFAULT_MESSAGES}. */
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
        failures.put(trimPath(path), new Object[] {code, message});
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
            String path = trimPath(exchange.getRequestURI().getPath());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring(6));
                return;
            }
            Params p = new Params(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Map<String, Object> reply;
            synchronized (this) {
                Object[] failure = failures.remove(path);
                reply = failure != null ? error((Integer) failure[0], (String) failure[1]) : route(path, p);
            }
            if (reply == null) {
                send(exchange, 404, error(100404, "Unknown path: " + path));
            } else {
                send(exchange, 200, reply);
            }
        } catch (Exception e) {
            send(exchange, 500, error(100500, "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> route(String path, Params p) {
        switch (path) {
            case "game/general/baseinfo": {
                Map<String, Object> r = ok();
                r.put("enabled", enabled ? "on" : "off");
                r.put("s_s", "stub-sign");
                Map<String, Object> app = new LinkedHashMap<String, Object>();
                app.put("game_id", GAME_ID);
                app.put("game_groupid", 1);
                app.put("app_name", "Example Game");
                app.put("app_icon_url", baseUrl + "files/app_icon.png");
                app.put("app_download_url", "market://details?id=com.example.game");
                r.put("app_info", app);
                return r;
            }
            case "game/startup/upload":
                return ok();
            case "user/account/register_by_nickname": {
                String name = p.text("username").trim();
                if (name.isEmpty()) {
                    return error(150201, "Nickname must not be empty");
                }
                if (!validPassword(p.text("password"))) {
                    return error(150204, "Invalid password");
                }
                if (nicknameTaken(name, null)) {
                    return error(150203, "Nickname already taken");
                }
                Account a = newAccount(name, name);
                a.password = p.text("password");
                return user(a);
            }
            case "user/account/login_by_nickname": {
                String name = p.text("username").trim();
                Account a = accounts.get(name);
                for (Account other : accounts.values()) {
                    if (a == null && name.equals(other.nickname)) {
                        a = other;
                    }
                }
                if (a == null || a.password.isEmpty() || !a.password.equals(p.text("password"))) {
                    return error(150202, "Wrong nickname or password");
                }
                a.snsType = "";
                return user(a);
            }
            case "user/account/login_by_sns": {
                String type = p.text("snstype");
                if (!type.isEmpty()) {
                    snsTypes.add(type);
                }
                Account a = snsAccounts.get(type + ":" + p.text("sns_user_id"));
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
                if (type.isEmpty() || snsId.isEmpty()) {
                    return error(150302, "SNS account missing");
                }
                snsTypes.add(type);
                Account a = snsAccounts.get(type + ":" + snsId);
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
                Account a = tokens.get(p.text("user_token"));
                if (a == null) {
                    return error(150101, "Invalid user token");
                }
                String name = p.text("nickname").trim();
                if (!name.isEmpty() && !name.equals(a.nickname) && nicknameTaken(name, a)) {
                    return error(150203, "Nickname already taken");
                }
                if (p.has("password") && (!validPassword(p.text("password"))
                        || (!a.password.isEmpty() && !a.password.equals(p.text("password"))))) {
                    return error(150214, "Password error");
                }
                if (!name.isEmpty()) {
                    a.nickname = name;
                }
                if (p.has("password")) {
                    a.password = p.text("password");
                }
                if (p.has("email")) {
                    a.email = p.text("email").trim();
                }
                if (p.has("city")) {
                    a.city = p.text("city");
                }
                if (p.has("gender")) {
                    a.gender = (int) number(p.text("gender"));
                }
                byte[] head = p.bytes("headdata");
                if (head != null && head.length > 0) {
                    a.headUrl = storeFile(head);
                }
                return user(a);
            }
            case "user/account/resetpwd": {
                Account a = tokens.get(p.text("user_token"));
                if (a == null) {
                    return error(150101, "Invalid user token");
                }
                if (a.password.isEmpty() || !a.password.equals(p.text("password"))) {
                    return error(150214, "Password error");
                }
                if (!validPassword(p.text("newpassword"))) {
                    return error(150204, "Invalid password");
                }
                a.password = p.text("newpassword");
                return user(a);
            }
            case "user/account/update": {
                Account a = tokens.get(p.text("user_token"));
                if (a == null) {
                    return error(150101, "Invalid user token");
                }
                String name = p.text("nickname").trim();
                if (!name.isEmpty() && !name.equals(a.nickname) && nicknameTaken(name, a)) {
                    return error(150203, "Nickname already taken");
                }
                if (!name.isEmpty()) {
                    a.nickname = name;
                }
                if (p.has("gender")) {
                    a.gender = (int) number(p.text("gender"));
                }
                if (p.has("head_url")) {
                    String url = p.text("head_url");
                    if (!p.isFile("head_url") && url.startsWith("http")) {
                        a.headUrl = url;
                    } else if (p.bytes("head_url").length > 0) {
                        a.headUrl = storeFile(p.bytes("head_url"));
                    }
                }
                for (String key : p.names()) {
                    String snsId = p.text(key);
                    if (snsTypes.contains(key) && !snsId.isEmpty()) {
                        a.sns.put(key, snsId);
                        snsAccounts.put(key + ":" + snsId, a);
                    }
                }
                return user(a);
            }
            case "game/user/modify_profile": {
                Account a = tokens.get(p.text("user_token"));
                if (a == null) {
                    return error(150101, "Invalid user token");
                }
                String name = p.text("nickname").trim();
                if (name.isEmpty()) {
                    return error(150201, "Nickname must not be empty");
                }
                if (!name.equals(a.nickname) && nicknameTaken(name, a)) {
                    return error(150203, "Nickname already taken");
                }
                a.nickname = name;
                return user(a);
            }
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
                Map<String, Object> r = ok();
                r.put("contents", new ArrayList<Object>());
                return r;
            }
            case "game/msgbox/delete": {
                if (tokens.get(p.text("user_token")) == null) {
                    return error(150101, "Invalid user token");
                }
                Message m = message(p.text("msg_id"));
                if (m == null) {
                    return error(150802, "Message not found");
                }
                m.deleted = true;
                return ok();
            }
            case "game/rewards/request": {
                if (tokens.get(p.text("user_token")) == null) {
                    return error(150101, "Invalid user token");
                }
                Message m = message(p.text("msg_id"));
                if (m == null || !"reward".equals(m.type())) {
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
            case "game/message/promotion": {
                Message m = message(p.text("msg_id"));
                if (m == null) {
                    return error(150803, "Message not found");
                }
                m.clicks++;
                return ok();
            }
            case "game/user/randomlist": {
                int count = (int) number(p.text("count"));
                List<Map<String, Object>> pool = new ArrayList<Map<String, Object>>(sampleUsers);
                for (Account a : accounts.values()) {
                    if (!a.headUrl.isEmpty()) {
                        Map<String, Object> u = new LinkedHashMap<String, Object>();
                        u.put("user_id", a.userId);
                        u.put("nickname", a.nickname);
                        u.put("username", a.username);
                        u.put("head_url", a.headUrl);
                        List<Object> games = new ArrayList<Object>();
                        games.add(game(String.valueOf(GAME_ID)));
                        u.put("authorized_games", games);
                        pool.add(u);
                    }
                }
                Collections.shuffle(pool, random);
                Map<String, Object> r = ok();
                r.put("users", new ArrayList<Object>(pool.subList(0,
                        Math.min(pool.size(), count <= 0 ? 20 : count))));
                return r;
            }
            case "leaderboard/users/list":
                return leaderboard(p);
            case "leaderboard/score/submit": {
                Account a = tokens.get(p.text("user_token"));
                if (a == null) {
                    return error(150101, "Invalid user token");
                }
                String board = p.text("leaderboard_id");
                if (board.isEmpty()) {
                    return error(150401, "Leaderboard id is required");
                }
                long score;
                try {
                    score = Long.parseLong(p.text("scores").trim());
                } catch (NumberFormatException e) {
                    return error(150402, "Invalid score");
                }
                Map<String, Long> best = scores.get(board);
                if (best == null) {
                    best = new LinkedHashMap<String, Long>();
                    scores.put(board, best);
                }
                Long old = best.get(a.userId);
                if (old == null || score > old) {
                    best.put(a.userId, score);
                }
                return ok();
            }
            default:
                return null;
        }
    }

    /** Ranked rows from offset "cursor", "count" rows; "" cursor strings mean no such page. */
    private Map<String, Object> leaderboard(Params p) {
        String board = p.text("leaderboard_id");
        int cursor = (int) Math.max(0, number(p.text("cursor")));
        int count = (int) number(p.text("count"));
        if (count <= 0) {
            count = 20;
        }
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
            if (e.getKey().equals(p.get("user_id"))) {
                myRank = i + 1;
                myScore = String.valueOf(e.getValue());
            }
            if (i >= cursor && i < end) {
                Account a = byUserId(e.getKey());
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("rank", String.valueOf(i + 1));
                row.put("friend_rank", "");
                row.put("score", String.valueOf(e.getValue()));
                row.put("user_id", e.getKey());
                row.put("nick_name", a == null ? "" : a.nickname);
                row.put("head_url", a == null ? "" : a.headUrl);
                rows.add(row);
            }
        }
        int previous = cursor > 0 ? Math.max(0, cursor - count) : 0;
        int next = end < total ? end : 0;
        Map<String, Object> r = ok();
        r.put("total", total);
        r.put("previous_cursor", previous);
        r.put("next_cursor", next);
        r.put("previous_cursor_str", cursor > 0 ? String.valueOf(previous) : "");
        r.put("next_cursor_str", end < total ? String.valueOf(next) : "");
        r.put("leaderboard_id", board);
        r.put("leaderboard_name", board);
        r.put("leaderboard_icon", baseUrl + "files/leaderboard_" + board + ".png");
        r.put("periodical_summary_id", "");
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
        r.put("reply_count", 0);
        r.put("topic_count", 0);
        r.put("topic_follow_count", 0);
        r.put("be_liked_count", 0);
        r.put("last_like_date", 0);
        r.put("user_token", a.token);
        r.put("password", a.password.isEmpty() ? 0 : 1);
        r.put("login_user_id", a.userId);
        r.put("sns_type", a.snsType);
        r.put("sns_list", new LinkedHashMap<String, Object>(a.sns));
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
            if (!m.deleted && !id.isEmpty() && String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> game(String gameId) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("game_id", gameId);
        g.put("icon", baseUrl + "files/game_" + gameId + ".png");
        g.put("url", "market://details?id=com.example.game" + gameId);
        return g;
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

    // The client sends the MD5 of the password; an empty password hashes to the MD5 of "".
    private static boolean validPassword(String hash) {
        return !hash.isEmpty() && !hash.equals(md5(""));
    }

    private void loadMessages(String file) throws IOException {
        String text;
        if (file == null && !new File(DEFAULT_MESSAGES).isFile()) {
            InputStream in = GameServer.class.getResourceAsStream("messages.json");
            if (in == null) {
                throw new FileNotFoundException(DEFAULT_MESSAGES);
            }
            try (InputStream stream = in) {
                text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            text = new String(Files.readAllBytes(Paths.get(file == null ? DEFAULT_MESSAGES : file)),
                    StandardCharsets.UTF_8);
        }
        Object root = Json.parse(text);
        Object list = root instanceof Map ? ((Map<?, ?>) root).get("messages") : root;
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                if (item instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) item;
                    messages.add(new Message(data));
                }
            }
        }
        // Newest first
        messages.sort((x, y) -> Long.compare(y.id, x.id));
    }

    private String storeFile(byte[] data) {
        String name = "upload_" + (nextFileId++) + ".jpg";
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    // Uploaded files as sent; any other .png name gets a plain square picture coloured by its name.
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null && name.endsWith(".png")) {
            data = picture(name);
        }
        if (data == null) {
            send(exchange, 404, error(100404, "Unknown file: " + name));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] picture(String name) throws IOException {
        int size = 64;
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeInt(data.length);
        png.write(name);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] data = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String trimPath(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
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

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
