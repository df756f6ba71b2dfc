/*
 * Loads the searched text in an AgentWeb view and checks every resource the page loads. Each
 * resource URL is probed off the main thread with a HEAD-style request, and its content type
 * decides which static list takes it. Items are added on the main thread, so the lists only change
 * there. The sniff result pages read these lists and redraw when they resume. The lists are
 * cleared each time this fragment's view is set up.
 */
package com.app.cjrjk.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.adapter.AudioSniffAdapter;
import com.app.cjrjk.adapter.ImageSniffAdapter;
import com.app.cjrjk.adapter.VideoSniffAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentSniffBinding;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import task.LinkCheckTask;

/** Loads the searched page and sorts the pictures, videos and sounds it loads into the sniff lists. */
public class SniffWebFragment extends BaseFragment<FragmentSniffBinding> {
    /**
     * Static and shared with the result pages; they are changed only on the main thread, through
     * runOnUiThread.
     */
    public static final ArrayList<HashMap<String, Object>> images = new ArrayList<>();
    public static final ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
    public static final ArrayList<HashMap<String, Object>> audios = new ArrayList<>();
    /**
     * Resource loads can come in bursts, so probes run on a cached pool that grows as needed and
     * reuses idle threads.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public AgentWeb mAgentWeb;
    private final String text;

    /**
     * The no-argument constructor lets the fragment be rebuilt by the system; text is then null.
     */
    public SniffWebFragment() {
        this(null);
    }

    public SniffWebFragment(String text) {
        this.text = text;
    }

    @Override
    public void onInitView(Bundle savedInstanceState, FragmentSniffBinding binding, FragmentActivity context) {
        // Clearing here means each new page load starts from empty lists, so results never mix two
        // searches.
        images.clear();
        videos.clear();
        audios.clear();
        binding.rv.setVisibility(View.GONE);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(binding.web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // WebViewClient callbacks come on the main thread, so the network probe is
                        // handed to a worker.
                        WORKERS.execute(() -> sniff(url));
                    }
                })
                .createAgentWeb()
                .ready()
                .go(text);
    }

    @Override
    public void lazyLoad() {
    }

    /** Asks for the resource's type and size and lists it where it is a picture, a video or a sound. */
    private void sniff(String url) {
        // A null from LinkCheckTask.head is treated as no answer, and the URL is dropped.
        HttpURLConnection head = LinkCheckTask.head(url);
        if (head == null) {
            return;
        }
        String type = head.getContentType();
        // The length is -1 when the server doesn't report one.
        long length = head.getContentLengthLong();
        // Only the headers are needed, so the connection is released before sorting.
        head.disconnect();
        if (type == null) {
            return;
        }
        ArrayList<HashMap<String, Object>> list;
        String key;
        // Sorting goes by the MIME type's prefix. For example, "image/png" goes to images and
        // "video/mp4" to videos, while "text/html" falls to the final else and is dropped.
        if (type.startsWith("image/")) {
            list = images;
            key = ImageSniffAdapter.stringDecrypt("", 36);
        } else if (type.startsWith("video/")) {
            list = videos;
            key = VideoSniffAdapter.stringDecrypt("", 108);
        } else if (type.startsWith("audio/")) {
            list = audios;
            key = AudioSniffAdapter.stringDecrypt("", 18);
        } else {
            return;
        }
        HashMap<String, Object> item = new HashMap<>();
        item.put(key, url);
        // Math.max turns an unknown length of -1 into "0".
        item.put(key, String.valueOf(Math.max(length, 0)));
        // The add runs on the main thread so it never races an adapter reading the same list. The
        // pages show it on their next resume.
        context.runOnUiThread(() -> list.add(item));
    }
}
