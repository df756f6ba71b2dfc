/*
 * Runs a request built from its url, headers and params on a shared worker pool and reads the
 * whole body as UTF-8. The callback is then posted back to the main thread. Params decide the
 * method: none or an empty map means GET, and any params send a URL-encoded form POST. Statuses of
 * 400 or above and any I/O or runtime failure go to onError instead of onSuccess.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.HttpCallback;

/** An HTTP request: a GET, or a form POST when it has params. It runs on a worker thread. */
public class HttpRequest {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted through this handler so they can touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String url;
    public HashMap<String, String> headers = new HashMap<>();
    /**
     * Null until the first addParam; that difference is what turns the request into a POST.
     */
    public HashMap<String, String> params;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(name, value);
    }

    /**
     * Returns the same object, so a request can be chained and then enqueued.
     */
    public HttpRequest build() {
        return this;
    }

    /** Sends the request; the callback hears of the answer or the failure on the main thread. */
    public void enqueue(HttpCallback callback) {
        // Nothing cancels the work, so the callback can still fire after the screen that made the
        // request has closed.
        WORKERS.execute(() -> {
            try {
                String body = execute();
                MAIN.post(() -> callback.onSuccess(callback.id, body));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                MAIN.post(callback::onError);
            }
        });
    }

    private String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds for connecting and 15 more for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers with empty names are skipped.
                if (!header.getKey().isEmpty()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        if (params != null && !params.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each key and value is URL-encoded, so {q: "a b"} becomes "q=a+b". Pairs follow
                // HashMap order, not the order they were added.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // The method and doOutput must be set before getOutputStream, which starts sending the
            // request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int status = connection.getResponseCode();
            // Error statuses throw here, so their bodies never reach onSuccess.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoding after the whole body is read keeps a multi-byte character split across
                // two buffers intact.
                return body.toString("UTF-8");
            }
        } finally {
            // The connection is released on every path, including the error status thrown above.
            connection.disconnect();
        }
    }
}
