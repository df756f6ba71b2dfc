/*
 * Serves fixed bodies keyed by "METHOD path" from a socket on the loopback address, one thread per
 * connection, and records each request line and body in requests so tests can count them. Register
 * answers with answer() before handing url() to the app, and close the server (through
 * try-with-resources) to stop its accept loop. The static helpers run Robolectric's paused main
 * looper in 100 ms steps with short real sleeps in between, so work the app does on other threads
 * can post back and be handled. resetConfig(), config() and items() fill FirstActivity's static
 * fields as the splash screen would.
 */
package com.app.cjrjk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 that answers fixed texts by path, and ways to wait for the app's work. */
final class TestSupport implements AutoCloseable {
    /**
     * Appended to by the serving threads under its own lock; tests read it after the request has
     * been answered.
     */
    final List<String> requests = new ArrayList<>();
    /**
     * A plain HashMap read by the serving threads: fill it before any request can arrive.
     */
    private final Map<String, String> answers = new HashMap<>();
    private final ServerSocket server;

    TestSupport() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    // close() makes accept throw, which ends this loop. Each connection gets its
                    // own thread, so a slow answer does not hold up the next request.
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        // A daemon thread, so a server that is never closed still lets the JVM exit.
        accept.setDaemon(true);
        accept.start();
    }

    /** One request a connection; the answer's headers are spelt as most servers spell them. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // The request line "GET /a?b=1 HTTP/1.1" splits into method, target and version.
            String[] line = in.readLine().split(" ");
            int length = 0;
            String range = null;
            // Headers run up to the blank line. A connection that closes early makes readLine give
            // null, and the NullPointerException is caught below and printed.
            for (String header; !(header = in.readLine()).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    // 15 is the length of "content-length:", and 13 (below) of "range: bytes=";
                    // both headers are matched in lower case.
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (header.toLowerCase().startsWith("range: bytes=")) {
                    range = header.substring(13).trim();
                }
            }
            char[] body = new char[length];
            for (int read = 0; read < length; ) {
                read += in.read(body, read, length - read);
            }
            // getPath drops the query, so "/config?x=1" is looked up as "/config".
            String path = URI.create(line[1]).getPath();
            synchronized (requests) {
                requests.add(line[0] + " " + path + (length == 0 ? "" : " " + new String(body)));
            }
            String answer = answers.get(line[0] + " " + path);
            // HEAD falls back to the GET answer, sending its headers and length but, as the loop
            // below checks, no body.
            if (answer == null && "HEAD".equals(line[0])) {
                answer = answers.get("GET " + path);
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            String status = answer == null ? "404 Not Found" : "200 OK";
            String extra = "";
            if (answer != null && range != null) {
                // Only one range is handled. For a 10-byte answer, "bytes=4-" gives from 4 and to
                // 9, Content-Range "bytes 4-9/10" and 6 bytes sent. "bytes=2-20" is cut to 2-9.
                int from = Integer.parseInt(range.substring(0, range.indexOf('-')));
                String end = range.substring(range.indexOf('-') + 1);
                int to = end.isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(end), bytes.length - 1);
                extra = "Content-Range: bytes " + from + "-" + to + "/" + bytes.length + "\r\n";
                bytes = Arrays.copyOfRange(bytes, from, to + 1);
                status = "206 Partial Content";
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\nAccept-Ranges: bytes\r\n" + extra
                    + "Content-Type: " + type(path) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The body goes out in 4096-byte chunks. A path containing "slow" flushes and sleeps
            // 80 ms after each chunk, so a 40960-byte answer takes about 800 ms, long enough to
            // watch progress.
            for (int i = 0; i < bytes.length && !"HEAD".equals(line[0]); i += 4096) {
                out.write(bytes, i, Math.min(4096, bytes.length - i));
                if (path.contains("slow")) {
                    out.flush();
                    Thread.sleep(80);
                }
            }
            out.flush();
        } catch (IOException | RuntimeException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content type is chosen by file extension alone; anything else is sent as generic binary.
     */
    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    /** Answers method (GET, POST, HEAD) on path with body. */
    TestSupport answer(String method, String path, String body) {
        answers.put(method + " " + path, body);
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        // Closing the server socket ends the accept thread; connection threads already running
        // finish on their own.
        server.close();
    }

    /** Runs the main looper, letting worker threads post to it, until the condition holds (5 s at most). */
    static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 250);
    }

    /**
     * Each round advances the looper's clock by 100 ms and runs what falls due, then checks the
     * condition, then sleeps 20 ms of real time. Because the check comes after the idle, a
     * condition that is already true still costs one round. It returns false only after all rounds
     * have failed.
     */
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
        // The condition never holds, so this always runs all 10 rounds: about 1 s of looper time
        // and 200 ms of real sleep.
        waitFor(() -> false, 10);
    }

    /** Clears what the splash screen's config load fills. */
    static void resetConfig() {
        // Each field gets a new empty collection, so nothing an earlier test put there survives.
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
        // A new map each call, so only this single entry is present and every other key gives
        // null.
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
