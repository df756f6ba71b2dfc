/*
 * Carries a decoded bitmap and the row binding it belongs to, and hands both to
 * ShortVideoAdapter's static setter when run; it touches views, so it is meant to be posted to the
 * main thread.
 */
package tasks;

import android.graphics.Bitmap;

import com.app.cjrjk.adapter.ShortVideoAdapter;
import com.app.cjrjk.databinding.ItemShortVideoBinding;

/** Shows a thumbnail on the main thread. */
public final class UiBitmapUpdate implements Runnable {
    private final ItemShortVideoBinding binding;
    private final Bitmap bitmap;

    public UiBitmapUpdate(ItemShortVideoBinding binding, Bitmap bitmap) {
        this.binding = binding;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ShortVideoAdapter.setThumbnailBitmap(binding, bitmap);
    }
}
