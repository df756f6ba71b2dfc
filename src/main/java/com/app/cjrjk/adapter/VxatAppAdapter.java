/*
 * Binds app rows. Glide loads a center-cropped image at its original size from a map value, and
 * two map values are rendered as HTML into the name and content texts. Map keys come from
 * stringDecrypt, which uses its own pair of XOR constants in this class.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.core.text.HtmlCompat;
import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemImageVxatBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class VxatAppAdapter extends BaseAdapter<HashMap<String, Object>> {

    public VxatAppAdapter(ArrayList<HashMap<String, Object>> _data) {
        super(_data);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindView(ViewBinding binding, final HashMap<String, Object> _data, final int _position, int realPosition, ArrayList<HashMap<String, Object>> _list) {
        ItemImageVxatBinding viewBinding = (ItemImageVxatBinding) binding;
        // Target.SIZE_ORIGINAL for both sides makes Glide decode the full source dimensions
        // instead of fitting the view, before the center-crop and the 300 ms cross-fade.
        Glide.with(context).load(String.valueOf(_data.get(stringDecrypt("", 78)))).centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(viewBinding.image);
        // HtmlCompat.fromHtml in compact mode turns markup in the value into styled spans; a
        // missing value shows as the plain text "null".
        viewBinding.name.setText(HtmlCompat.fromHtml(String.valueOf(_data.get(stringDecrypt("", 78))), HtmlCompat.FROM_HTML_MODE_COMPACT));
        viewBinding.content.setText(HtmlCompat.fromHtml(String.valueOf(_data.get(stringDecrypt("", 78))), HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int realPosition) {
        return ItemImageVxatBinding.class;
    }

    @Override
    public int getItemViewType(int _position, HashMap<String, Object> _data) {
        // Returns the position itself, giving each row its own type value.
        return _position;
    }

    /**
     * Uses the same pair-to-byte scheme as the other adapters, with key num ^ 0x19 (78 gives 0x57)
     * and the first byte XORed with 0x5a.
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
            byte key = (byte) (num ^ 0x19);
            bytes[0] = (byte) (bytes[0] ^ 0x5a);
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
