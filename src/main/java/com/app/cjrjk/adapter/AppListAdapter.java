/*
 * Binds each row of an app list to an ItemAppListBinding, reading name, size, description, image
 * and status fields from a HashMap whose keys and comparison values come from stringDecrypt.
 * onBindView first fills the text views. It then picks an image source and Glide options from the
 * field contents, and finally decides whether the st badge is shown and in which colour.
 * stringDecrypt turns a hex string into bytes and undoes a chained XOR, with a key derived from
 * its second argument.
 */
package com.app.cjrjk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.R;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemAppListBinding;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class AppListAdapter extends BaseAdapter<HashMap<String, Object>> {

    public AppListAdapter(ArrayList<HashMap<String, Object>> arrayList) {
        super(arrayList);
    }

    @Override
    public int getItemViewType(int position, HashMap<String, Object> data) {
        // Every row reports the same view type, so all rows share one layout and onCreateView
        // never has to tell them apart.
        return 0;
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {
        return ItemAppListBinding.class;
    }

    @Override
    public void onBindView(ViewBinding viewBinding, HashMap<String, Object> data, int index, int viewType, ArrayList<HashMap<String, Object>> arrayList) {
        ItemAppListBinding item = (ItemAppListBinding) viewBinding;
        // 设置文本
        item.name.setText(String.valueOf(data.get(stringDecrypt("", 38))).replace(stringDecrypt("", 38), "").replace(stringDecrypt("", 38), ""));
        // This is a cast rather than String.valueOf, so the stored value must be a CharSequence or
        // null; any other type throws ClassCastException during binding.
        item.size.setText((CharSequence) data.get(stringDecrypt("", 38)));
        // 异步加载图片
        if (!String.valueOf(data.get(stringDecrypt("", 38))).equals(stringDecrypt("", 38))){
            // 设置文本
            item.content.setText(String.valueOf(data.get(stringDecrypt("", 38))));
            // When the image field contains the decoded marker, its value is loaded as a full
            // address with a 300 ms cross-fade and fitCenter; otherwise a decoded prefix is
            // prepended and the image is shown as a 200x200 circle.
            if (String.valueOf(data.get(stringDecrypt("", 38))).contains(stringDecrypt("", 38))) {
                Glide.with(context).load(String.valueOf(data.get(stringDecrypt("", 38)))).fitCenter().transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(item.imageview1);
            } else {
                Glide.with(context).load(stringDecrypt("", 38) + data.get(stringDecrypt("", 38))).apply(new RequestOptions().centerCrop().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).override(200, 200)).into(item.imageview1);
            }
        } else {
            Glide.with(context).load(stringDecrypt("", 38) + data.get(stringDecrypt("", 38))).apply(new RequestOptions().centerCrop().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).override(200, 200)).into(item.imageview1);
        }
        // This check runs after the image block above, so its load into imageview1 replaces
        // whichever request that block started, because Glide clears the earlier request on the
        // same target.
        if (String.valueOf(data.get(stringDecrypt("", 38))).equals(stringDecrypt("", 38)) && !String.valueOf(data.get(stringDecrypt("", 38))).contains(stringDecrypt("", 38))) {
            Glide.with(context).load(String.valueOf(data.get(stringDecrypt("", 38)))).apply(new RequestOptions().centerCrop().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).override(200, 200)).into(item.imageview1);
            item.st.setVisibility(View.VISIBLE);
            // st takes its label through a public field instead of a setter, so postInvalidate is
            // needed to queue a redraw that shows the new text.
            item.st.text = stringDecrypt("", 38);
            item.st.postInvalidate();
            item.st.setTextColor(ContextCompat.getColor(context, R.color.zq));
        } else {
            // The red badge appears when either of two fields contains its decoded substring; if
            // neither does, the badge is hidden.
            if (String.valueOf(data.get(stringDecrypt("", 38))).contains(stringDecrypt("", 38)) || String.valueOf(data.get(stringDecrypt("", 38))).contains(stringDecrypt("", 38))) {
                item.st.setVisibility(View.VISIBLE);
                item.st.text = stringDecrypt("", 38);
                item.st.postInvalidate();
                item.st.setTextColor(ContextCompat.getColor(context, R.color.red));

            } else{
                // Hiding the badge explicitly means a view bound earlier with a visible badge does
                // not keep it.
                item.st.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads str as hex pairs, two characters per byte, so an odd trailing character is ignored.
     * Each byte after the first is XORed with the previous decoded byte and the key byte, so every
     * output byte depends on the one before it.
     */
    public static String stringDecrypt(String str,int i) {
        try {
            // 1. Convert hex string to byte array
            byte[] encryptedBytes = new byte[str.length() / 2];
            char[] rl = str.toCharArray();
            for (int i1 = 0; i1 < encryptedBytes.length; i1++) {
                encryptedBytes[i1] = (byte) (("".indexOf(rl[i1 * 2]) << 4)
                        | ("".indexOf(rl[i1 * 2 + 1])));
            }

            // 2. Derive key byte from the second argument
            byte keyByte = (byte) (i ^ 0x30);

            // 3. Reverse encryption process
            byte prev = (byte) (encryptedBytes[0] ^ 0x34);
            encryptedBytes[0] = prev;

            for (int i2 = 1; i2 < encryptedBytes.length; i2++) {
                byte originalByte = (byte) (encryptedBytes[i2] ^ prev ^ keyByte);
                encryptedBytes[i2] = originalByte;
                prev = originalByte;
            }

            // 4. Convert bytes to string
            return new String(encryptedBytes, "");

        } catch (Exception e) {
            // Any failure, such as a bad index or an unsupported charset name, ends here, so
            // callers receive an empty string instead of an exception.
            e.printStackTrace();
            return ""; // Return empty on error
        }
    }
}
