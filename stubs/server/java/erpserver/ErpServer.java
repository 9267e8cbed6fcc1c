/*
 * Stand-in for the ERP server that the app talks to (the real one can't be had). A small HTTP
 * server on 127.0.0.1 that keeps its records in memory, seeded from erp-seed.json, and answers
 * each endpoint in the server's JSON envelope ({"errorcode", "errormessage", "values"...}), computed
 * from what was posted and stored. It holds no licence, update or maintenance logic.
 * Tests and the start command run it inside the JVM and point the app at it through the system
 * property caproerp.base_url.
 */
package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ErpServer {

    /** One endpoint: turns a request into the envelope to send back. */
    public interface Endpoint {
        JSONObject handle(Call call) throws Exception;
    }

    private static ErpServer instance;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private Store store = Store.seeded();

    private ErpServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        AuthApi.register(this);
        BillsApi.register(this);
        ReportsApi.register(this);
        HomeApi.register(this);
        ProductsApi.register(this);
        PartiesApi.register(this);
        ExpensesApi.register(this);
        CapitalApi.register(this);
    }

    /** Starts the server once per JVM and points the app's base URL at it. */
    public static synchronized ErpServer start() {
        if (instance == null) {
            try {
                instance = new ErpServer();
            } catch (Exception e) {
                throw new IllegalStateException("the server stand-in did not start", e);
            }
            System.setProperty("caproerp.base_url", instance.baseUrl());
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/erp/";
    }

    /** Forgets everything stored since the seed. */
    public synchronized void reset() {
        store = Store.seeded();
    }

    public synchronized Store store() {
        return store;
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        byte[] answer;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] file = store().file(path);
            if (file != null) {
                answer = file;
                contentType = "image/jpeg";
            } else {
                String[] parts = path.replaceAll("/+$", "").split("/");
                String name = parts[parts.length - 1];
                Endpoint endpoint = endpoints.get(name);
                if (endpoint == null) {
                    status = 404;
                    answer = "Not Found".getBytes(StandardCharsets.UTF_8);
                } else {
                    JSONObject body = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    JSONObject reply;
                    synchronized (this) {
                        Call call = new Call(name, body, store);
                        reply = call.sessionValid() ? endpoint.handle(call) : Envelope.error(20001, "Your session has expired, please login again");
                    }
                    answer = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = Envelope.fail("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
