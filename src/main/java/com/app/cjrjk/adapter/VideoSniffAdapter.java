/*
 * Binds rows for detected videos. Each bind starts a background thumbnail fetch, then fills the
 * name, a fixed content text and a formatted size from the data map. loadThumbnail runs on the
 * worker, extracts the bitmap through Utils and posts it to the row's image on the UI thread. Map
 * keys and fixed text come from stringDecrypt.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemVideoSniffBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import utils.Utils;

public class VideoSniffAdapter extends BaseAdapter<HashMap<String, Object>> {
    public VideoSniffAdapter(ArrayList<HashMap<String, Object>> _data) {
        super(_data);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindView(ViewBinding binding, final HashMap<String, Object> _data, final int _position, int realPosition, ArrayList<HashMap<String, Object>> _list) {
        ItemVideoSniffBinding viewBinding = (ItemVideoSniffBinding) binding;
        // The fetch starts on a worker from a new cached pool before the texts are set, so it runs
        // concurrently with the rest of the bind.
        Executors.newCachedThreadPool().execute(() -> loadThumbnail(_data, viewBinding));
        viewBinding.name.setText(String.valueOf(_data.get(stringDecrypt("", 108))));
        viewBinding.content.setText(stringDecrypt("", 108));
        // The size value has a substring replaced, is parsed as a double and is rounded to a long,
        // so "2048.7" becomes 2049. A value that does not parse throws NumberFormatException out
        // of the bind.
        viewBinding.size.setText(Utils.formatSize(Math.round(Double.parseDouble(String.valueOf(_data.get(stringDecrypt("", 108))).replace(stringDecrypt("", 108), stringDecrypt("", 108)))))); // Update the size
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int realPosition) {
        return ItemVideoSniffBinding.class;
    }

    @Override
    public int getItemViewType(int _position, HashMap<String, Object> _data) {
        return _position;
    }

    private void loadThumbnail(HashMap _data, ItemVideoSniffBinding viewBinding) {
        // Runs on the worker thread. The context must be an Activity for the cast below, and the
        // posted lambda writes into the binding captured at bind time.
        Bitmap bitmap = Utils.getVideoThumbnail(String.valueOf(_data.get(stringDecrypt("", 108))));
        ((Activity) context).runOnUiThread(() ->
                viewBinding.image.setImageBitmap(bitmap));
    }

    /**
     * Uses the same pair-to-byte scheme as the other adapters, with key num ^ 0x42 (108 gives
     * 0x2E) and the first byte XORed with 0x0a.
     */
    public static String stringDecrypt(String str, int num) {
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int index = i * 2;
                bytes[i] = (byte) (("".indexOf(chars[index]) << 4) | "".indexOf(chars[index + 1]));
            }
            byte key = (byte) (num ^ 0x42);
            bytes[0] = (byte) (bytes[0] ^ 0xa);
            for (int i = 1; i < length; i++) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ key);
            }
            return new String(bytes, "");
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }
}
