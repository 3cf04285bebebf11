package stubs;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the config API server: POST /tincat/v1/app/config answers the config file's text
 * under "config", GET /tincat/v1/app/socialInfo the social file's array under "socialArray".
 * A request without "signature" gets errno 403; a data file that can't be read gets errno 500.
 */
public class ConfigServerStub {

    private final HttpServer server;

    /** The headers and JSON body of the last config request, for tests to read. */
    public volatile Headers lastHeaders;
    public volatile JSONObject lastInput;

    public ConfigServerStub(int port, Path configFile, Path socialFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tincat/v1/app/config", exchange -> {
            JSONObject input = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastHeaders = exchange.getRequestHeaders();
            lastInput = input;
            answer(exchange, input != null && input.containsKey("signature"), () -> new JSONObject().fluentPut("config", Files.readString(configFile)));
        });
        server.createContext("/tincat/v1/app/socialInfo", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean signed = query != null && ("&" + URLDecoder.decode(query, StandardCharsets.UTF_8)).contains("&signature=");
            answer(exchange, signed, () -> new JSONObject().fluentPut("socialArray", JSON.parseArray(Files.readString(socialFile))));
        });
        server.start();
    }

    private interface Reply {
        JSONObject read() throws IOException;
    }

    private static void answer(HttpExchange exchange, boolean signed, Reply reply) throws IOException {
        JSONObject body;
        if (!signed) {
            body = new JSONObject().fluentPut("errno", 403).fluentPut("errmsg", "signature required");
        } else {
            try {
                body = reply.read().fluentPut("errno", 0).fluentPut("errmsg", "");
            } catch (IOException e) {
                body = new JSONObject().fluentPut("errno", 500).fluentPut("errmsg", "can't read " + e.getMessage());
            }
        }
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "http://127.0.0.1:<port>", the value for the "ApiServer" setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
