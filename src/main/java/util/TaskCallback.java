/*
 * Clears Glide's disk cache on the calling thread, which Glide requires to be a background thread.
 * It then posts to the main thread, where Glide requires the memory cache to be cleared, and
 * closes the dialog that Utils.showLoading stored.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import utils.Utils;

/** Clears the image cache off the main thread, then closes the loading dialog. */
public abstract class TaskCallback {
    private final Context context;

    public TaskCallback(Context context) {
        this.context = context;
    }

    public void execute() {
        Glide.get(context).clearDiskCache();
        new Handler(Looper.getMainLooper()).post(() -> {
            Glide.get(context).clearMemory();
            Utils.loadingDialog.dismiss();
        });
    }
}
