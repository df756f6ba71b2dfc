/*
 * Binds rows with a name, a list rendered as text and a Glide image, each taken from a map under a
 * key that stringDecrypt decodes on every bind. The list value can be any object Gson serializes
 * as an array, since it passes through JSON before display.
 */
package com.app.cjrjk.adapter;

import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemMusicTwoBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class MusicTwoAdapter extends BaseAdapter<HashMap<String, Object>> {

    public MusicTwoAdapter(ArrayList<HashMap<String, Object>> arr) {
        super(arr);
    }

    @Override
    public int getItemViewType(int position, HashMap<String, Object> item) {

        // The type equals the position, but onCreateView still returns ItemMusicTwoBinding for
        // every type.
        return position;
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {

        return ItemMusicTwoBinding.class;
    }

    @Override
    public void onBindView(ViewBinding viewBinding, HashMap<String, Object> item, int position, int viewType, ArrayList<HashMap<String, Object>> arr) {
        ItemMusicTwoBinding itemBinding = (ItemMusicTwoBinding) viewBinding;
        itemBinding.name.setText(String.valueOf(item.get(stringDecrypt("", 28))));
        // Round-trips the value through JSON to read it as a list of strings.
        ArrayList<String> stringList = new Gson().fromJson(new Gson().toJson(item.get(stringDecrypt("", 28))), new TypeToken<ArrayList<String>>() {
        }.getType());
        // Arrays.toString renders ["a","b"] as "[a, b]". If the value was absent, Gson reads
        // "null" back as null and toArray throws.
        itemBinding.content.setText(Arrays.toString(stringList.toArray(new String[0])));

        // SIZE_ORIGINAL skips downsampling to the image view's size, so large sources load at full
        // resolution before centerCrop, and IMMEDIATE priority puts this load ahead of others.
        Glide.with(context).load(String.valueOf(item.get(stringDecrypt("", 28)))).centerCrop().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(itemBinding.image);
    }

    // Decodes a hex string whose bytes are chained with XOR.
    public static String stringDecrypt(String encryptedText, int xorKey) {
        try {
            int length = encryptedText.length() / 2;
            char[] chars = encryptedText.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int highNibble = "".indexOf(chars[i * 2]) << 4;
                int lowNibble = "".indexOf(chars[i * 2 + 1]);
                bytes[i] = (byte) (highNibble | lowNibble);
            }
            // xorKey 28 (0x1C) gives the key 0x1C ^ 0x52 = 0x4E, and the first byte is XORed with
            // 0x1E.
            byte key = (byte) (xorKey ^ 0x52);
            byte prevByte = (byte) (0x1e ^ bytes[0]);
            bytes[0] = prevByte;
            // The loop starts at 1 because byte 0 is already seeded; each step XORs the previous
            // output, the current input and the key.
            for (int j = 1; j < length; j++) {
                byte currentByte = bytes[j];
                prevByte = (byte) (prevByte ^ currentByte ^ key);
                bytes[j] = prevByte;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
