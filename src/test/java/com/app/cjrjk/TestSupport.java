package com.app.cjrjk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 that answers fixed texts by path, and ways to wait for the app's work. */
final class TestSupport implements AutoCloseable {
    final List<String> requests = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    private final HttpServer server;

    TestSupport() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            }
            String answer = answers.get(exchange.getRequestMethod() + " " + path);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Answers method (GET, POST, HEAD) on path with body. */
    TestSupport answer(String method, String path, String body) {
        answers.put(method + " " + path, body);
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper, letting worker threads post to it, until the condition holds (5 s at most). */
    static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 250);
    }

    static boolean waitFor(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    static void settle() {
        waitFor(() -> false, 10);
    }

    /** Clears what the splash screen's config load fills. */
    static void resetConfig() {
        FirstActivity.config = new HashMap<>();
        FirstActivity.inform = new ArrayList<>();
        FirstActivity.fourItem = new ArrayList<>();
        FirstActivity.lanzou = new ArrayList<>();
        FirstActivity.task = new ArrayList<>();
        FirstActivity.banner = new ArrayList<>();
        FirstActivity.homeTools = new ArrayList<>();
        FirstActivity.atlas_api = new ArrayList<>();
        FirstActivity.shortvideo_api = new ArrayList<>();
    }

    /** The config as the splash screen leaves it, with every hidden key "" holding value. */
    static void config(String value) {
        FirstActivity.config = new HashMap<>();
        FirstActivity.config.put("", value);
    }

    static ArrayList<HashMap<String, Object>> items(Object... values) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (Object value : values) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("", value);
            list.add(item);
        }
        return list;
    }
}
