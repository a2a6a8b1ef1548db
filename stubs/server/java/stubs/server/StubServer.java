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
    static final class Request {
        final String base; // http://host:port as the client addressed us
        final Map<String, String> query;
        final JsonObject body;

        Request(String base, Map<String, String> query, JsonObject body) {
            this.base = base;
            this.query = query;
            this.body = body;
        }

        String queryParam(String name) {
            String value = query.get(name);
            if (value == null) {
                throw ApiError.of("00003", "缺少参数 " + name);
            }
            return value;
        }

        String optionalQueryParam(String name) {
            return query.get(name);
        }

        int intQueryParam(String name) {
            try {
                return Integer.parseInt(queryParam(name));
            } catch (NumberFormatException e) {
                throw ApiError.of("00003", "参数 " + name + " 不是数字");
            }
        }

        String optionalBodyField(String name) {
            JsonElement element = body == null ? null : body.get(name);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        String bodyField(String name) {
            String value = optionalBodyField(name);
            if (value == null) {
                throw ApiError.of("00003", "缺少字段 " + name);
            }
            return value;
        }

        int intBodyField(String name) {
            try {
                return Integer.parseInt(bodyField(name));
            } catch (NumberFormatException e) {
                throw ApiError.of("00003", "字段 " + name + " 不是数字");
            }
        }
    }

    private interface Endpoint {
        Object answer(Request request);
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Backend backend;
    private HttpServer server;

    private StubServer(JsonObject settings) {
        backend = new Backend(settings);
        route("GET /api/marquee", backend::marquee);
        route("GET /api/service-info", request -> backend.setting(request, "serviceInfo"));
        route("GET /api/pay-prompt", request -> backend.setting(request, "payPrompt"));
        route("GET /api/info-security", request -> backend.setting(request, "securityInfo"));
        route("GET /api/app/banner", request -> backend.setting(request, "banners"));
        route("GET /api/order/order-paymethod-list", request -> backend.setting(request, "paymentModes"));
        route("GET /api/app/version", backend::appVersion);

        route("GET /api/customer/profile", backend::profile);
        route("GET /api/customer", backend::customer);
        route("PUT /api/customer/modify-customer-name", backend::modifyName);
        route("POST /api/customer/modify-head-icon", backend::modifyHeadIcon);

        route("GET /api/customer/create-forecast-fee", backend::createForecastFee);
        route("POST /api/forecast", backend::createReport);
        route("POST /api/forecast/faceRect", backend::faceRect);
        route("POST /api/forecast/photo/image", backend::uploadPhoto);
        route("POST /api/forecast/process", backend::process);
        route("POST /api/forecast/processing", backend::processing);
        route("POST /api/forecast/update-report-Owner", backend::updateOwner);
        route("GET /api/forecast/forecast-brief-info", backend::briefInfo);
        route("GET /api/forecast", backend::detail);
        route("GET /api/forecast/earliest", backend::earliest);
        route("GET /api/forecast/earliest-forecast-id", backend::earliestId);
        route("GET /api/forecast/earliest-business-detail", request -> backend.earliestFeature(request, "BUSINESS_DETAIL"));
        route("GET /api/forecast/earliest-emotional-detail", request -> backend.earliestFeature(request, "EMOTIONAL_DETAIL"));
        route("GET /api/forecast/feature-detail", backend::featureDetail);
        route("GET /api/forecast/list", backend::list);
        route("GET /api/customer/into-detail-fee", backend::intoDetailFee);
        route("GET /api/platform-report-count", request -> backend.platformCount());
        route("GET /api/forecast/count-current-user-report", backend::userCount);
        route("GET /api/reportType-count", backend::typeCount);

        route("POST /api/order/create-customer-forecast-fee-order", backend::createForecastFeeOrder);
        route("POST /api/order", backend::createOrder);
        route("GET /api/order/order-list", backend::orderList);
        route("POST /api/order/order-pay", backend::alipayOrder);
        route("POST /api/order/order-pay-wx", backend::wxOrder);
        route("GET /api/order/queryPaySuccess", backend::paid);
        route("POST /api/order/google-call", backend::googleCall);
    }

    private void route(String key, Endpoint endpoint) {
        routes.put(key, endpoint);
    }

    /** Starts a server with the settings file (see loadSettings) on port, 0 for a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer stubServer = new StubServer(loadSettings());
        stubServer.server = HttpServer.create(new InetSocketAddress(port), 0);
        stubServer.server.setExecutor(Executors.newCachedThreadPool());
        stubServer.server.createContext("/", stubServer::handle);
        stubServer.server.start();
        return stubServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer stubServer = start(port);
        System.out.println("stub server listening on port " + stubServer.port());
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                Backend.StoredFile file = backend.file(path.substring("/files/".length()));
                if (file == null) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, file.contentType, file.bytes);
                }
                return;
            }
            Endpoint endpoint = routes.get(exchange.getRequestMethod() + " " + path);
            if (endpoint == null) {
                replyJson(exchange, 404, error("00404", "没有这个接口 " + exchange.getRequestMethod() + " " + path));
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Object data;
            try {
                data = endpoint.answer(new Request("http://" + (host != null ? host : "127.0.0.1:" + port()),
                        queryParams(exchange.getRequestURI().getRawQuery()), jsonBody(exchange)));
            } catch (ApiError e) {
                replyJson(exchange, e.status, error(e.code, e.getMessage()));
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", "200");
            envelope.addProperty("msg", "success");
            envelope.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
            replyJson(exchange, 200, envelope);
        } catch (RuntimeException e) {
            e.printStackTrace();
            replyJson(exchange, 500, error("00500", "服务器错误 " + e));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject error(String code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", code);
        json.addProperty("message", message);
        return json;
    }

    private void replyJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        reply(exchange, status, "application/json;charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> queryParams(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equalsSign = pair.indexOf('=');
                if (equalsSign > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equalsSign), "UTF-8"), URLDecoder.decode(pair.substring(equalsSign + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** The JSON object body, or null when there is none. */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int count; (count = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, count);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            throw ApiError.of("00003", "请求体不是 JSON");
        }
    }
}
