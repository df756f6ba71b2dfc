/*
 * Probes a found link with an HTTP HEAD request on a worker thread. Where the link answers below
 * 400, it adds a row for it with its reported length to the calling activity's short-video list.
 * The activity must be an AtlasActivity or a ShortVideoActivity, because any other type fails the
 * cast. The list change is posted to the UI thread, where adapter data may be changed and
 * notified.
 */
package task;

import android.app.Activity;

import com.app.cjrjk.AtlasActivity;
import com.app.cjrjk.ShortVideoActivity;
import com.app.cjrjk.adapter.ShortVideoAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** Checks a found link off the main thread and lists it, with its size, where it answers. */
public class LinkCheckTask implements Runnable {
    private final Activity activity;
    private final String link;

    public LinkCheckTask(Activity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void run() {
        HttpURLConnection head = head(link);
        if (head == null) {
            return;
        }
        // getContentLengthLong returns -1 when the server sends no length, and the clamp below
        // turns that into 0.
        long length = head.getContentLengthLong();
        head.disconnect();
        ShortVideoAdapter adapter = activity instanceof AtlasActivity
                ? ((AtlasActivity) activity).shortVideoAdapter : ((ShortVideoActivity) activity).shortVideoAdapter;
        String key = ShortVideoAdapter.stringDecrypt("", 21);
        HashMap<String, Object> item = new HashMap<>();
        item.put(key, link);
        item.put(key, String.valueOf(Math.max(length, 0)));
        activity.runOnUiThread(() -> {
            adapter.data.add(item);
            // Only the appended position is notified: after the add it is the last index.
            adapter.notifyItemInserted(adapter.data.size() - 1);
        });
    }

    /** The answered HEAD of a link, or null where it fails or answers with an error. */
    public static HttpURLConnection head(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            // HEAD asks for headers only, so no body is downloaded.
            connection.setRequestMethod("HEAD");
            // getResponseCode sends the request. Redirects and other 3xx codes count as answered,
            // so 302 passes and 404 gives null. An answered connection is returned open, for the
            // caller to disconnect.
            if (connection.getResponseCode() < 400) {
                return connection;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
