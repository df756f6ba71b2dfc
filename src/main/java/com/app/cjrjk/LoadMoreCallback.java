/*
 * Handles the reply to a load-more request for the folder list in the owning activity. On success
 * it parses the body into a map, pulls one entry out by the key from decryptListKey, serializes
 * that entry again and parses it as a list of maps, then appends those rows to the activity's list
 * and tells the adapter which range was added. The refresh layout's load-more state is closed as
 * failed on a parse error, a missing entry or a network error.
 */
package com.app.cjrjk;

import android.view.Gravity;

import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import util.HttpCallback;

public final class LoadMoreCallback extends HttpCallback {
    /**
     * The activity whose binding, map1, listmap1 and listmap this callback reads and overwrites;
     * the callback keeps no state of its own.
     */
    public final LanzouFolderActivity owner;

    @Override
    public final void onSuccess(int id, Object msg) {
        String result = (String) msg;
        try {
            owner.binding.srl.finishLoadMore(true);
            owner.map1 = new Gson().fromJson(result, new FolderMapTypeToken().getType());
            // The round trip through toJson turns the loosely typed value Gson produced for that
            // entry into typed maps.
            owner.listmap1 = new Gson().fromJson(new Gson().toJson(owner.map1.get(LoadMoreCallback.decryptListKey())), new FileListTypeToken().getType());
            TransitionManager.beginDelayedTransition(owner.binding.rv, new Slide(Gravity.BOTTOM).setDuration(400));
            owner.listmap.addAll(owner.listmap1);
            Objects.requireNonNull(owner.binding.rv.getAdapter());
            // The start index is the old size: with 20 rows and 10 new ones, listmap holds 30 and
            // the range starts at 30 - 10 = 20, so rows 20 to 29 animate in.
            owner.binding.rv.getAdapter().notifyItemRangeInserted(owner.listmap.size() - owner.listmap1.size(), owner.listmap1.size());
        } catch (JsonSyntaxException | NullPointerException e) {
            // A malformed body, or a missing list entry that leaves listmap1 null, ends up here.
            e.printStackTrace();
            owner.binding.srl.finishLoadMore(false);
        }
    }

    @Override
    public final void onError() {
        owner.binding.srl.finishLoadMore(false);
    }

    public LoadMoreCallback(LanzouFolderActivity owner) {
        // onSuccess in this class ignores its id argument.
        super(1);
        this.owner = owner;
    }

    public static String decryptListKey() {
        try {
            char[] hex = "".toCharArray();
            byte[] buf = new byte[4];
            for (int i = 0; i < 4; i++) {
                buf[i] = (byte) ("".indexOf(hex[i * 2]) << 4 | "".indexOf(hex[(i * 2) + 1]));
            }
            byte k1 = (byte) 110;
            byte k2 = (byte) (buf[0] ^ 65);
            buf[0] = k2;
            for (int i2 = 1; i2 < 4; i2++) {
                // Each byte is XORed with the previous output byte and the fixed k1, so bytes must
                // be decoded in order from the first.
                k2 = (byte) (((buf[i2] ^ k2) ^ k1) % 256);
                buf[i2] = k2;
            }
            return new String(buf, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
