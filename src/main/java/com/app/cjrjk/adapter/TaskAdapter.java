/*
 * Binds task list rows. Glide loads a center-cropped image from a map value into the row's image
 * view at immediate priority with a 300 ms cross-fade. Two more map values fill the name and
 * content texts. Map keys come from stringDecrypt.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemTaskBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class TaskAdapter extends BaseAdapter<HashMap<String, Object>> {

    public TaskAdapter(ArrayList<HashMap<String, Object>> _data) {
        super(_data);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindView(ViewBinding binding, final HashMap<String, Object> _data, final int _position, int realPosition, ArrayList<HashMap<String, Object>> _list) {
        ItemTaskBinding viewBinding = (ItemTaskBinding) binding;
        // No override is set, so Glide sizes the image to the target view. A missing map value
        // becomes the string "null" and is handed to Glide as the load model.
        Glide.with(context).load(String.valueOf(_data.get(stringDecrypt("", 70)))).centerCrop().priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(viewBinding.image);
        viewBinding.name.setText(String.valueOf(_data.get(stringDecrypt("", 70))));
        viewBinding.content.setText(String.valueOf(_data.get(stringDecrypt("", 70))));
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int realPosition) {
        return ItemTaskBinding.class;
    }

    @Override
    public int getItemViewType(int _position, HashMap<String, Object> _data) {
        // Returns the position itself, giving each row its own type value.
        return _position;
    }

    /**
     * Uses the same pair-to-byte scheme as the other adapters, with key num ^ 0x58 (70 gives 0x1E)
     * and the first byte XORed with 0x31.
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
            byte key = (byte) (num ^ 0x58);
            bytes[0] = (byte) (bytes[0] ^ 0x31);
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
