/*
 * Stand-in of the app's backend (its real API cannot be had). It serves the endpoints of the app's
 * CommonApiService that the app calls, on one port: answers are {code, msg, data} envelopes,
 * business failures a non-2xx reply with {error, message}; stored photos and head icons are served
 * under /files/.
 * State lives in memory; operator content comes from the settings file.
 *
 * Run: java stubs.server.StubServer [port]   (or -Dstub.port=...; -Dstub.settings=path, default
 * stubs/server/settings.json).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request as the endpoints see it. */
    static final class Req {
        final String base; // http://host:port as the client addressed us
        final Map<String, String> query;
        final JsonObject body;

        Req(String base, Map<String, String> query, JsonObject body) {
            this.base = base;
            this.query = query;
            this.body = body;
        }

        String q(String name) {
            String v = query.get(name);
            if (v == null) {
                throw ApiError.of("00003", "缺少参数 " + name);
            }
            return v;
        }

        String opt(String name) {
            return query.get(name);
        }

        int qInt(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                throw ApiError.of("00003", "参数 " + name + " 不是数字");
            }
        }

        String bOpt(String name) {
            JsonElement e = body == null ? null : body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String b(String name) {
            String v = bOpt(name);
            if (v == null) {
                throw ApiError.of("00003", "缺少字段 " + name);
            }
            return v;
        }

        int bInt(String name) {
            try {
                return Integer.parseInt(b(name));
            } catch (NumberFormatException e) {
                throw ApiError.of("00003", "字段 " + name + " 不是数字");
            }
        }
    }

    private interface Endpoint {
        Object answer(Req r);
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Backend backend;
    private HttpServer server;

    private StubServer(JsonObject settings) {
        final Backend b = new Backend(settings);
        backend = b;
        route("GET /api/marquee", b::marquee);
        route("GET /api/service-info", r -> b.setting(r, "serviceInfo"));
        route("GET /api/pay-prompt", r -> b.setting(r, "payPrompt"));
        route("GET /api/info-security", r -> b.setting(r, "securityInfo"));
        route("GET /api/app/banner", r -> b.setting(r, "banners"));
        route("GET /api/order/order-paymethod-list", r -> b.setting(r, "paymentModes"));
        route("GET /api/app/version", b::appVersion);

        route("GET /api/customer/profile", b::profile);
        route("GET /api/customer", b::customer);
        route("PUT /api/customer/modify-customer-name", b::modifyName);
        route("POST /api/customer/modify-head-icon", b::modifyHeadIcon);

        route("GET /api/customer/create-forecast-fee", b::createForecastFee);
        route("POST /api/forecast", b::createReport);
        route("POST /api/forecast/faceRect", b::faceRect);
        route("POST /api/forecast/photo/image", b::uploadPhoto);
        route("POST /api/forecast/process", b::process);
        route("POST /api/forecast/processing", b::processing);
        route("POST /api/forecast/update-report-Owner", b::updateOwner);
        route("GET /api/forecast/forecast-brief-info", b::briefInfo);
        route("GET /api/forecast", b::detail);
        route("GET /api/forecast/earliest", b::earliest);
        route("GET /api/forecast/earliest-forecast-id", b::earliestId);
        route("GET /api/forecast/earliest-business-detail", r -> b.earliestFeature(r, "BUSINESS_DETAIL"));
        route("GET /api/forecast/earliest-emotional-detail", r -> b.earliestFeature(r, "EMOTIONAL_DETAIL"));
        route("GET /api/forecast/feature-detail", b::featureDetail);
        route("GET /api/forecast/list", b::list);
        route("GET /api/customer/into-detail-fee", b::intoDetailFee);
        route("GET /api/platform-report-count", r -> b.platformCount());
        route("GET /api/forecast/count-current-user-report", b::userCount);
        route("GET /api/reportType-count", b::typeCount);

        route("POST /api/order/create-customer-forecast-fee-order", b::createForecastFeeOrder);
        route("POST /api/order", b::createOrder);
        route("GET /api/order/order-list", b::orderList);
        route("POST /api/order/order-pay", b::alipayOrder);
        route("POST /api/order/order-pay-wx", b::wxOrder);
        route("GET /api/order/queryPaySuccess", b::paid);
        route("POST /api/order/google-call", b::googleCall);
    }

    private void route(String key, Endpoint endpoint) {
        routes.put(key, endpoint);
    }

    /** Starts a server with the settings file (see loadSettings) on port, 0 for a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(loadSettings());
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer s = start(port);
        System.out.println("stub server listening on port " + s.port());
    }

    /**
     * The settings: the file named by the system property stub.settings (default
     * stubs/server/settings.json, relative to the working directory).
     */
    static JsonObject loadSettings() throws IOException {
        String name = System.getProperty("stub.settings", "stubs/server/settings.json");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                Backend.StoredFile f = backend.file(path.substring("/files/".length()));
                if (f == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, f.contentType, f.bytes);
                }
                return;
            }
            Endpoint endpoint = routes.get(ex.getRequestMethod() + " " + path);
            if (endpoint == null) {
                replyJson(ex, 404, error("00404", "没有这个接口 " + ex.getRequestMethod() + " " + path));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Object data;
            try {
                data = endpoint.answer(new Req("http://" + (host != null ? host : "127.0.0.1:" + port()),
                        query(ex.getRequestURI().getRawQuery()), body(ex)));
            } catch (ApiError e) {
                replyJson(ex, e.status, error(e.code, e.getMessage()));
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", "200");
            envelope.addProperty("msg", "success");
            envelope.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
            replyJson(ex, 200, envelope);
        } catch (RuntimeException e) {
            e.printStackTrace();
            replyJson(ex, 500, error("00500", "服务器错误 " + e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return o;
    }

    private void replyJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        reply(ex, status, "application/json;charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** The JSON object body, or null when there is none. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            throw ApiError.of("00003", "请求体不是 JSON");
        }
    }
}
