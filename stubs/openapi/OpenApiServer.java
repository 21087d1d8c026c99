/*
 * OpenApiServer - a stand-in for the share server (the open API at https://openapi.baidu.com/social/...).
 * It is NOT the real server: a small working replacement for tests and runs on this machine.
 *
 * Run with the JDK source launcher (no build step, JDK only):
 *   java stubs/openapi/OpenApiServer.java --keystore work/server.p12 [--password changeit]
 *        [--log work/requests.log] [--port 443] [--expires-in 2592000] APP_KEY...
 * It binds 127.0.0.1:443 over TLS and prints "READY ..." once it accepts requests.
 * stubs/openapi/serve makes the certificate and runs it around a command.
 *
 * State lives in memory: tokens per (app key, platform, user), the shares received, the back URLs
 * handed out and the statistics counters. Parameters are read from the query string and from the
 * body (x-www-form-urlencoded or multipart/form-data, where the file field is "pic"); GET and POST
 * are taken alike. Every request is logged as "METHOD /path name=value ..." to stdout and --log.
 *
 * Errors are JSON {"error_code":N,"error_msg":"..."} with HTTP 200 (404 for unknown paths):
 *   2     service unavailable: unknown path (HTTP 404), unknown app key in share/back/url,
 *         unknown id in share/back/jump
 *   100   missing parameter (or wrong grant_type / response_type)
 *   110   access token missing ("Access Token not exist") or unknown ("invalid access token")
 *   111   access token expired ("session expired")
 *   112   no active platform: media_type not served for that call
 *   10004 invalid app key (oauth/2.0/token, share/statistics)
 * oauth/2.0/authorize answers with a 302 instead, to .../oauth/2.0/login_success#access_token=..
 * or to .../oauth/2.0/error?error_code=N, using only codes the client maps to messages:
 *   100 missing client_id / media_type or response_type other than token,
 *   2 unknown app key (client_id), 112 platform that cannot be authorized.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves an in-memory imitation of a social share API over TLS, bound only to 127.0.0.1. main
 * reads the keystore, app keys and token lifetime from the command line, then sends every request
 * through handle, which gathers query and body parameters with readParams, logs them and
 * dispatches on the path after /social/ to one endpoint method. The endpoints share the token map
 * filled by issueToken and checked by checkToken, the share list, the back-url map and the
 * statistics counters, all of which are lost when the process stops. An endpoint fails by throwing
 * ApiError, which handle turns into an error JSON with HTTP 200, so a token must come from
 * authorize or token before share, share_batch or user/info can succeed.
 */
public class OpenApiServer {

    static final String BASE = "/social/";
    /** Platforms the open API can authorize (and share to). */
    static final Set<String> AUTHORIZABLE = Set.of("sinaweibo", "qqweibo", "qqdenglu", "kaixin");
    /** Platforms taken by share/back/url and share/statistics. */
    static final Set<String> BACK_URL_TYPES = Set.of("weixin", "tieba");

    record Token(String appKey, String mediaType, String user, long expiresAt) {}

    record Share(int id, String mediaType, String user, String content, String url, String picUrl, int picSize) {}

    /** Parameters of one request: text values plus the size of an uploaded "pic" (-1 if none). */
    static class Params {
        final Map<String, String> values = new LinkedHashMap<>();
        int picSize = -1;

        String get(String name) { // null when missing or empty
            return values.get(name) == null || values.get(name).isEmpty() ? null : values.get(name);
        }
    }

    /** An answer that ends the handling of a request early (an error JSON). */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Set<String> appKeys;
    final long expiresIn;
    final PrintWriter log;
    final SecureRandom random = new SecureRandom();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final Map<String, String> backUrls = new ConcurrentHashMap<>();
    final AtomicInteger lastBackId = new AtomicInteger();
    final Map<String, Integer> statistics = new ConcurrentHashMap<>();

    OpenApiServer(Set<String> appKeys, long expiresIn, PrintWriter log) {
        this.appKeys = appKeys;
        this.expiresIn = expiresIn;
        this.log = log;
    }

    public static void main(String[] args) throws Exception {
        String keystore = null, password = "changeit", logFile = null;
        int port = 443;
        long expiresIn = 2592000;
        Set<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--keystore" -> keystore = args[++i];
                case "--password" -> password = args[++i];
                case "--log" -> logFile = args[++i];
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--expires-in" -> expiresIn = Long.parseLong(args[++i]);
                default -> keys.add(args[i]);
            }
        }
        if (keystore == null || keys.isEmpty()) {
            System.err.println("usage: java OpenApiServer.java --keystore server.p12 [--password P]"
                    + " [--log FILE] [--port 443] [--expires-in SECONDS] APP_KEY...");
            System.exit(2);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        PrintWriter log = logFile == null ? null : new PrintWriter(new FileWriter(logFile, true));
        OpenApiServer api = new OpenApiServer(keys, expiresIn, log);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("READY https://openapi.baidu.com:" + port + " (127.0.0.1) app keys " + keys);
        System.out.flush();
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Params p = readParams(ex);
            logRequest(ex.getRequestMethod(), path, p);
            String sub = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
            try {
                switch (sub) {
                    case "oauth/2.0/authorize" -> authorize(ex, p);
                    case "oauth/2.0/token" -> sendJson(ex, 200, token(p));
                    case "api/2.0/share", "api/2.0/share/upload" -> sendJson(ex, 200, share(p));
                    case "api/2.0/share_batch", "api/2.0/share_batch/upload" -> sendJson(ex, 200, shareBatch(p));
                    case "api/2.0/user/info" -> sendJson(ex, 200, userInfo(p));
                    case "api/2.0/share/back/url" -> sendJson(ex, 200, backUrl(p));
                    case "api/2.0/share/back/jump" -> backJump(ex, p);
                    case "api/2.0/share/statistics" -> sendJson(ex, 200, statistics(p));
                    default -> sendJson(ex, 404, error(2, "Service Unavailable: unknown path " + path));
                }
            } catch (ApiError e) {
                sendJson(ex, 200, error(e.code, e.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, error(2, "Service Unavailable: " + e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** oauth/2.0/authorize: 302 to login_success with a new token, or to the error page. */
    void authorize(HttpExchange ex, Params p) throws IOException {
        String app = p.get("client_id"), type = p.get("media_type");
        // Unlike a real authorization endpoint, no sign-in step is shown: the token is issued at
        // once for the user named by the user parameter, or for "user" when it is missing.
        String user = p.get("user") == null ? "user" : p.get("user"); // the signed-in user, "user" by default
        int code = app == null || type == null || !p.values.getOrDefault("response_type", "token").equals("token") ? 100
                : !appKeys.contains(app) ? 2 : !AUTHORIZABLE.contains(type) ? 112 : 0;
        String location = code != 0 ? "http://openapi.baidu.com/social/oauth/2.0/error?error_code=" + code
                : "http://openapi.baidu.com/social/oauth/2.0/login_success#access_token=" + issueToken(app, type, user)
                        + "&expires_in=" + expiresIn + "&media_type=" + enc(type);
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    /** oauth/2.0/token (grant_type=media_token): trades a platform token for one of ours. */
    String token(Params p) throws ApiError {
        if (!"media_token".equals(p.get("grant_type"))) {
            throw new ApiError(100, "invalid parameter: grant_type must be media_token");
        }
        require(p, "client_id", "media_type", "media_token", "media_uid");
        String app = knownApp(p, 10004), type = platform(p, AUTHORIZABLE), uid = p.get("media_uid");
        // media_token is only checked for presence; nothing asks the platform whether it is valid
        // or belongs to media_uid, so any non-empty pair gets a token.
        String token = issueToken(app, type, uid);
        return json("access_token", token, "expires_in", expiresIn, "media_type", type, "media_uid", uid);
    }

    /** api/2.0/share and share/upload: keeps one share for the token's platform and user. */
    String share(Params p) throws ApiError {
        Token t = checkToken(p.get("access_token"));
        require(p, "content");
        // The share is only recorded in memory and echoed back; nothing is posted to the platform.
        Share s = keepShare(t, p);
        return json("share_id", s.id(), "media_type", s.mediaType(), "pic_size", s.picSize());
    }

    /** api/2.0/share_batch and share_batch/upload: one share per valid token. */
    String shareBatch(Params p) throws ApiError {
        String list = p.get("access_tokens");
        if (list == null) {
            throw new ApiError(110, "Access Token not exist");
        }
        require(p, "content");
        Set<String> types = new LinkedHashSet<>();
        for (String token : list.split(",")) {
            Token t = tokens.get(token.trim());
            if (t != null && !expired(t)) {
                keepShare(t, p);
                types.add(t.mediaType());
            }
        }
        if (types.isEmpty()) {
            throw new ApiError(110, "invalid access token");
        }
        return json("success", String.join(",", types));
    }

    /** api/2.0/user/info: the user the token belongs to. */
    String userInfo(Params p) throws ApiError {
        Token t = checkToken(p.get("access_token"));
        return json("media_type", t.mediaType(), "media_uid", t.user(), "username", t.user());
    }

    /** api/2.0/share/back/url: keeps the url and hands out a jump address leading back to it. */
    String backUrl(Params p) throws ApiError {
        require(p, "client_id", "media_type", "url");
        knownApp(p, 2);
        platform(p, BACK_URL_TYPES);
        int id = lastBackId.incrementAndGet();
        backUrls.put(String.valueOf(id), p.get("url"));
        return json("url", "https://openapi.baidu.com/social/api/2.0/share/back/jump?id=" + id);
    }

    /** api/2.0/share/back/jump?id=N: 302 to the url kept by share/back/url. */
    void backJump(HttpExchange ex, Params p) throws IOException, ApiError {
        String url = p.get("id") == null ? null : backUrls.get(p.get("id"));
        if (url == null) {
            throw new ApiError(2, "Service Unavailable: unknown back url id");
        }
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
    }

    /** api/2.0/share/statistics: counts shares per (app, media_type). */
    String statistics(Params p) throws ApiError {
        require(p, "client_id", "media_type", "url");
        String app = knownApp(p, 10004), type = platform(p, BACK_URL_TYPES);
        return json("count", statistics.merge(app + "|" + type, 1, Integer::sum));
    }

    // ---------------------------------------------------------------- state helpers

    String issueToken(String app, String type, String user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = "21." + HexFormat.of().formatHex(bytes);
        tokens.put(token, new Token(app, type, user, System.currentTimeMillis() + expiresIn * 1000));
        return token;
    }

    boolean expired(Token t) {
        return System.currentTimeMillis() >= t.expiresAt();
    }

    Token checkToken(String token) throws ApiError {
        if (token == null) {
            throw new ApiError(110, "Access Token not exist");
        }
        Token t = tokens.get(token);
        if (t == null) {
            throw new ApiError(110, "invalid access token");
        }
        if (expired(t)) {
            throw new ApiError(111, "session expired");
        }
        return t;
    }

    static void require(Params p, String... names) throws ApiError {
        for (String name : names) {
            if (p.get(name) == null) {
                throw new ApiError(100, "missing parameter: " + name);
            }
        }
    }

    /** The client_id if it is a known app key; else the given error code. */
    String knownApp(Params p, int code) throws ApiError {
        if (!appKeys.contains(p.get("client_id"))) {
            throw new ApiError(code, code == 2 ? "Service Unavailable: unknown app key" : "invalid app key");
        }
        return p.get("client_id");
    }

    /** The media_type if the call serves it; else 112. */
    static String platform(Params p, Set<String> served) throws ApiError {
        if (!served.contains(p.get("media_type"))) {
            throw new ApiError(112, "no active platform: " + p.get("media_type"));
        }
        return p.get("media_type");
    }

    Share keepShare(Token t, Params p) {
        synchronized (shares) {
            Share s = new Share(shares.size() + 1, t.mediaType(), t.user(), p.get("content"),
                    p.get("url"), p.get("pic_url"), Math.max(p.picSize, 0));
            shares.add(s);
            return s;
        }
    }

    // ---------------------------------------------------------------- request parsing

    static Params readParams(HttpExchange ex) throws IOException {
        Params p = new Params();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, p);
        } else if (body.length > 0) {
            parseForm(new String(body, UTF_8), p);
        }
        return p;
    }

    static void parseForm(String form, Params p) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.values.put(dec(eq < 0 ? pair : pair.substring(0, eq)), dec(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
    }

    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** multipart/form-data: text fields become values, a file field (or "pic") only counts its bytes. */
    static void parseMultipart(byte[] body, String contentType, Params p) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return;
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so string search works on binary data.
        String data = new String(body, ISO_8859_1);
        String delimiter = "--" + m.group(1);
        int pos = data.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (data.startsWith("--", start)) {
                break; // closing delimiter
            }
            int next = data.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = data.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                Matcher nm = PART_NAME.matcher(headers);
                if (nm.find()) {
                    String name = nm.group(1);
                    if (name.equals("pic")) {
                        p.picSize = content.length();
                    } else if (!headers.contains("filename=")) { // other files are left out
                        p.values.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    // ---------------------------------------------------------------- output

    void logRequest(String method, String path, Params p) {
        StringBuilder sb = new StringBuilder(method).append(' ').append(path);
        for (Map.Entry<String, String> e : p.values.entrySet()) {
            String v = e.getValue().replace("\r", "\\r").replace("\n", "\\n");
            sb.append(' ').append(e.getKey()).append('=').append(v);
        }
        if (p.picSize >= 0) {
            sb.append(" pic=<").append(p.picSize).append(" bytes>");
        }
        String line = sb.toString();
        synchronized (this) {
            System.out.println(line);
            System.out.flush();
            if (log != null) {
                log.println(line);
                log.flush();
            }
        }
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String error(int code, String msg) {
        return json("error_code", code, "error_msg", msg);
    }

    /** A flat JSON object from name/value pairs; numbers stay numbers, everything else is a string. */
    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote(String.valueOf(kv[i]))).append(':');
            sb.append(kv[i + 1] instanceof Number ? kv[i + 1].toString() : quote(String.valueOf(kv[i + 1])));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }
}
