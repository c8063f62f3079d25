// Stand-in for the game's server that SDKHttpUtils calls: a small HTTP server on this machine.
// Accounts, tokens, mailed codes, roles and online times live in memory; the product config,
// pay config and goods list come from data.json beside this file. A mailed code is printed.
// Every reply is {"code": 0 on success, "message", "data"}. Start alone: main(port).
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static class Account {
        public String uid, deviceId, email, password;
        public final JsonArray roles = new JsonArray();
        public long lastOnline;
        public int heartbeats;
    }

    /** The mailed code of an email, with the key that a change of email hands back. */
    public static class MailedCode {
        public String code, key;
    }

    public final JsonObject data;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> tokens = new ConcurrentHashMap<>();
    public final Map<String, MailedCode> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    public GameServer() {
        data = new Gson().fromJson(new InputStreamReader(
                GameServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), p, tokens.get(p.getOrDefault("token", "")));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, Map<String, String> p, Account user) {
        switch (path) {
            case "/v1/system/config":
                return ok(data.getAsJsonObject("productConfig").deepCopy());
            case "/v1/system/goodsList":
                return ok(data.get("goods"));
            case "/v1/user/guestLogin": {
                String deviceId = p.get("deviceId");
                Account account = accounts.values().stream().filter(a -> a.deviceId.equals(deviceId)).findFirst().orElse(null);
                boolean isNew = account == null;
                if (isNew) {
                    account = new Account();
                    account.uid = String.valueOf(100000 + accounts.size());
                    account.deviceId = deviceId;
                    accounts.put(account.uid, account);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                JsonObject d = new JsonObject();
                d.addProperty("uid", account.uid);
                d.addProperty("token", token);
                d.addProperty("isNewUser", isNew);
                d.addProperty("isGuest", account.email == null);
                d.addProperty("openType", account.email == null ? "guest" : "email");
                return ok(d);
            }
            case "/v1/user/sendCode": {
                MailedCode mailed = new MailedCode();
                mailed.code = String.format("%06d", random.nextInt(1000000));
                mailed.key = UUID.randomUUID().toString();
                codes.put(p.getOrDefault("email", ""), mailed);
                System.out.println("GameServer mails code " + mailed.code + " to " + p.get("email") + " (type " + p.get("codeType") + ")");
                JsonObject d = new JsonObject();
                d.addProperty("key", mailed.key);
                return ok(d);
            }
        }
        if (user == null) return error(40001, "Please log in");
        switch (path) {
            case "/v1/auth/asyUonline":
                user.lastOnline = System.currentTimeMillis();
                user.heartbeats++;
                return ok(null);
            case "/v1/auth/jianchaLayLx":
                return ok(data.getAsJsonObject("payConfig").deepCopy());
            case "/v1/user/role": {
                JsonObject role = new JsonObject();
                p.forEach(role::addProperty);
                role.remove("token");
                user.roles.add(role);
                return ok(null);
            }
            case "/v1/user/bindEmail": {
                String email = p.get("email");
                if (!codeMatches(email, p.get("code"))) return error(40010, "Wrong verification code");
                for (Account other : accounts.values()) {
                    if (other != user && email.equals(other.email)) return error(40045, "This email is bound to another account");
                }
                codes.remove(email);
                user.email = email;
                user.password = p.get("password");
                return ok(null);
            }
            case "/v1/user/changePassword":
                if (user.password == null || !user.password.equals(p.get("oldPassword"))) return error(40020, "Wrong old password");
                user.password = p.get("newPassword");
                return ok(null);
            case "/v1/user/changeEmail": {
                String email = p.get("email");
                MailedCode mailed = codes.get(email);
                if (mailed == null || !mailed.key.equals(p.get("key")) || !mailed.code.equals(p.get("code"))) {
                    return error(40010, "Wrong verification code");
                }
                codes.remove(email);
                user.email = email;
                return ok(null);
            }
        }
        return error(404, "No such path: " + path);
    }

    private boolean codeMatches(String email, String code) {
        boolean verifyOff = data.getAsJsonObject("productConfig").get("closeBdMailVerify").getAsBoolean();
        MailedCode mailed = codes.get(email);
        return verifyOff ? "000000".equals(code) : mailed != null && mailed.code.equals(code);
    }

    private static JsonObject ok(com.google.gson.JsonElement d) {
        JsonObject reply = error(0, "ok");
        if (d != null) reply.add("data", d);
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("GameServer listening on http://localhost:" + port);
    }
}
