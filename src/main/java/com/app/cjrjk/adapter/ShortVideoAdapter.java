/*
 * Binds short-video list rows. Each row first shows a name and a formatted size taken from its
 * data map. Then, depending on what a map value contains, it either loads an image with Glide and
 * hides the play badge, or shows the badge and fetches a video thumbnail off the main thread.
 * ThumbnailTask is handed the adapter, the map and the binding. loadThumbnail builds the bitmap on
 * the calling thread and posts it back with runOnUiThread, and setThumbnailBitmap writes a bitmap
 * into the row's image. Every map key and fixed text here comes from stringDecrypt.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemShortVideoBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import tasks.ThumbnailTask;
import tasks.UiBitmapUpdate;

import utils.Utils;

public class ShortVideoAdapter extends BaseAdapter<HashMap<String, Object>> {

    public ShortVideoAdapter(ArrayList<HashMap<String, Object>> _data) {
        super(_data);
    }

    @Override
    @SuppressLint("")
    public void onBindView(ViewBinding binding, final HashMap<String, Object> _data, final int _position, int realPosition, ArrayList<HashMap<String, Object>> _list) {
        ItemShortVideoBinding viewBinding = (ItemShortVideoBinding) binding;
        viewBinding.name.setText(String.valueOf(_data.get(stringDecrypt("", 21))));
        // The size value is turned to text, has a substring replaced, is parsed as a double and is
        // rounded to a long before formatting, so "1536.4" becomes 1536. A value that does not
        // parse, including a missing one read as "null", throws NumberFormatException out of the
        // bind.
        viewBinding.size.setText(Utils.formatSize(Math.round(Double.parseDouble(String.valueOf(_data.get(stringDecrypt("", 21))).replace(stringDecrypt("", 21), stringDecrypt("", 21))))));
        // The two branches are separate ifs, so one row can match both, and the second then
        // overrides the content text and badge visibility set by the first.
        if (String.valueOf(_data.get(stringDecrypt("", 21))).contains(stringDecrypt("", 21))) {
            viewBinding.content.setText(stringDecrypt("", 21));
            viewBinding.playCard.setVisibility(View.INVISIBLE);
            // Requests the image at its original pixel size, center-cropped, at immediate
            // priority, fading in over 300 ms.
            Glide.with(context).load(String.valueOf(_data.get(stringDecrypt("", 21)))).centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(viewBinding.image);
        }
        if (String.valueOf(_data.get(stringDecrypt("", 21))).contains(stringDecrypt("", 21))) {
            viewBinding.content.setText(stringDecrypt("", 21));
            viewBinding.playCard.setVisibility(View.VISIBLE);
            // 异步加载视频缩略图
            ExecutorService es = Executors.newCachedThreadPool();
            // The thumbnail work runs on a worker from a cached pool created for this bind, so the
            // bind returns before the bitmap exists.
            es.execute(new ThumbnailTask(this, _data, viewBinding));
        }
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int realPosition) {
        return ItemShortVideoBinding.class;
    }

    @Override
    public int getItemViewType(int _position, HashMap<String, Object> _data) {
        // Returns the position itself, giving each row its own type value.
        return _position;
    }

    // 静态方法，用于设置Bitmap
    public static void setThumbnailBitmap(ItemShortVideoBinding viewBinding, Bitmap bitmap) {
        setBitmapToImage(viewBinding, bitmap);
    }

    /**
     * Static entry point that lets code holding an adapter reference reach the private
     * loadThumbnail.
     */
    public static void loadThumbnailFor(ShortVideoAdapter adapter, HashMap _data, ItemShortVideoBinding viewBinding) {
        adapter.loadThumbnail(_data, viewBinding);
    }

    private static void setBitmapToImage(ItemShortVideoBinding viewBinding, Bitmap bitmap) {
        viewBinding.image.setImageBitmap(bitmap);
    }

    private void loadThumbnail(HashMap _data ,ItemShortVideoBinding viewBinding) {
        // Blocks while Utils extracts the thumbnail, so this must run off the main thread; the
        // context must be an Activity or the cast below throws ClassCastException.
        Bitmap bitmap = Utils.getVideoThumbnail(String.valueOf(_data.get(stringDecrypt("", 21))));
        ((Activity) context).runOnUiThread(new UiBitmapUpdate(viewBinding, bitmap));
    }

    /**
     * Turns a string of character pairs into bytes: the index of the first character in a lookup
     * string gives the high four bits and the second gives the low four, and an odd trailing
     * character is ignored. The bytes are then unmasked and decoded into a String; any exception
     * is printed and an empty string is returned.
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
            // The key depends on num; with num 21 it is 21 ^ 0x7a = 0x6F.
            byte key = (byte) (num ^ 0x7a);
            bytes[0] = (byte) (bytes[0] ^ 0x53);
            for (int i = 1; i < length; i++) {
                // Each byte is XORed with the already unmasked previous byte and the key, so the
                // loop must run in order from index 1 upward.
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ key);
            }
            return new String(bytes, "");
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }
}
