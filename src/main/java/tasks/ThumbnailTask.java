/*
 * Holds the adapter, a row's data map and its item binding until run, then hands them to
 * ShortVideoAdapter's static thumbnail loader, so reading a video frame can happen away from the
 * main thread.
 */
package tasks;

import com.app.cjrjk.adapter.ShortVideoAdapter;
import com.app.cjrjk.databinding.ItemShortVideoBinding;

import java.util.HashMap;

/** Reads a video's thumbnail off the main thread. */
public final class ThumbnailTask implements Runnable {
    private final ShortVideoAdapter adapter;
    private final HashMap<String, Object> data;
    private final ItemShortVideoBinding binding;

    public ThumbnailTask(ShortVideoAdapter adapter, HashMap<String, Object> data, ItemShortVideoBinding binding) {
        this.adapter = adapter;
        this.data = data;
        this.binding = binding;
    }

    @Override
    public void run() {
        ShortVideoAdapter.loadThumbnailFor(adapter, data, binding);
    }
}
