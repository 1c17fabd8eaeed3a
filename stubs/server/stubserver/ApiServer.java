/*
 * Stand-in for the SDK's API server, a game's server that can't be had here. The tests start it on
 * 127.0.0.1 at a free port and point InitParam.host at it. It speaks what NetworkManager and
 * BasicAPI write and read, and computes every answer from the request and its own state: accounts
 * per openid, tokens, archives, daily counters and the reports it kept, which the tests read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvivio.gsdk.netwok.XXTEAManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    /** An account, made by the first login of an openid. */
    public static class Account {
        public final String openid;
        public volatile JSONObject archive;
        public volatile int archiveVersion;
        final Map<String, Integer> counts = new HashMap<>();

        Account(String openid) {
            this.openid = openid;
        }
    }

    // Settings a test may set.
    public volatile int skipAd = 0;
    public volatile int auditStatus = 0;
    public volatile int maxDailyRewardVideo = 0;
    public volatile String keystoreSha1 = "";
    public volatile int latestVersionCode = 0;
    /** The Content-Type of JSON answers; null sends none. */
    public volatile String jsonType = "application/json";
    /** openids whose login is refused with 10017. */
    public final List<String> bannedOpenids = new CopyOnWriteArrayList<>();

    // What it kept.
    /** The path of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Bodies of stat/event requests: event_id and data. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> applyReports = new CopyOnWriteArrayList<>();
    public final List<JSONObject> finishReports = new CopyOnWriteArrayList<>();

    private final Map<String, Account> tokens = new HashMap<>();
    private final HttpServer http;

    public ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.equals("/api/timestamp")) {
                    send(ex, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
                } else if (path.equals("/api/ip")) {
                    send(ex, "text/plain", ip);
                } else if (path.equals("/api/ip_region")) {
                    String region = ex.getRemoteAddress().getAddress().isLoopbackAddress() ? "local" : "unknown";
                    JSONObject d = new JSONObject().put("ip", ip).put("region", region);
                    send(ex, jsonType, answer(0, "", d).toString());
                } else {
                    send(ex, jsonType, answer(404, "unknown api: " + path, null).toString());
                }
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A body that is not plain JSON is XXTEA text under the key of the request's headers,
            // and is answered the same way.
            boolean plain = body.startsWith("{");
            byte[] key = XXTEAManager.getXXteaSecretKey(ex.getRequestHeaders().getFirst("chn"),
                    ex.getRequestHeaders().getFirst("dk"), ex.getRequestHeaders().getFirst("dv"));
            String text = plain ? body : XXTEAManager.xxteaDecrypt(body, key);
            JSONObject res = text == null ? answer(400, "cannot decrypt the body", null)
                    : reply(path, new JSONObject(text));
            send(ex, jsonType, plain ? res.toString()
                    : new JSONObject().put("data", XXTEAManager.xxteaEncrypt(res.toString(), key)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject reply(String path, JSONObject req) throws Exception {
        if (path.equals("/api/auth/client/login_v2")) {
            String openid = req.getString("openid");
            if (bannedOpenids.contains(openid)) {
                return answer(10017, "account banned", null);
            }
            boolean register = !accounts.containsKey(openid);
            Account account = accounts.computeIfAbsent(openid, Account::new);
            String token = newId();
            tokens.put(token, account);
            JSONObject d = accountData(account).put("register", register).put("token", token).put("session", newId());
            return answer(0, "", d);
        }
        Account account = tokens.get(req.optString("token"));
        if (path.equals("/api/auth/check_session/v2")) {
            return answer(0, "", account == null ? new JSONObject().put("ttl", 0) : accountData(account).put("ttl", 7200));
        }
        if (account == null) {
            return answer(10001, "invalid token", null);
        }
        String day = LocalDate.now() + ":";
        switch (path) {
            case "/api/client/verify":
                return req.optString("keystore_sha1").equals(keystoreSha1) ? answer(0, "", new JSONObject())
                        : answer(10002, "apk signature mismatch", null);
            case "/api/effect/report_apply_result":
                String serverEid = newId();
                applyReports.add(req.put("server_eid", serverEid));
                return answer(0, "", new JSONObject().put("server_eid", serverEid));
            case "/api/effect/report_result":
                finishReports.add(req);
                return answer(0, "", new JSONObject());
            case "/api/stat/event":
                events.add(req);
                return answer(0, "", new JSONObject());
            case "/api/lottery/get_daily_count":
                return answer(0, "", account.counts.getOrDefault(day + "lottery:" + req.getString("counter_key"), 0));
            case "/api/lottery/incr_daily_count":
                return answer(0, "", account.counts.merge(day + "lottery:" + req.getString("counter_key"), 1, Integer::sum));
            case "/api/counter/user_daily_count/batch_get":
                JSONObject keysCount = new JSONObject();
                JSONArray keys = req.getJSONArray("keys");
                for (int i = 0; i < keys.length(); i++) {
                    keysCount.put(keys.getString(i), account.counts.getOrDefault(day + "user:" + keys.getString(i), 0));
                }
                return answer(0, "", new JSONObject().put("keys_count", keysCount));
            case "/api/counter/user_daily_count/incr":
                int count = account.counts.merge(day + "user:" + req.getString("key"), 1, Integer::sum);
                return answer(0, "", new JSONObject().put("count", count));
            case "/api/user/asset/update":
                account.archive = req.optJSONObject("ext");
                account.archiveVersion = req.optBoolean("use_client_version") ? req.getInt("version") : account.archiveVersion + 1;
                return answer(0, "", new JSONObject().put("version", account.archiveVersion));
            case "/api/update/check_apk_update":
                boolean update = req.getInt("version_code") < latestVersionCode;
                return answer(0, "", new JSONObject().put("update", update).put("latest_version_code", latestVersionCode));
            default:
                return answer(404, "unknown api: " + path, null);
        }
    }

    /** What login and check_session tell of an account. */
    private JSONObject accountData(Account account) throws Exception {
        JSONObject gameControl = new JSONObject().put("max_daily_reward_video", maxDailyRewardVideo);
        JSONArray gameConf = new JSONArray().put(new JSONObject().put("key", "game_control").put("value", gameControl));
        JSONObject d = new JSONObject()
                .put("hashed_uid", sha1(account.openid))
                .put("skip_ad", skipAd)
                .put("conf", new JSONObject().put("audit_status", auditStatus).put("game_conf", gameConf));
        if (account.archive != null) {
            d.put("asset", new JSONObject().put("ext", account.archive).put("version", account.archiveVersion));
        }
        return d;
    }

    private static JSONObject answer(int code, String message, Object data) throws Exception {
        return new JSONObject().put("c", code).put("m", message).put("d", data);
    }

    private static void send(HttpExchange ex, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
