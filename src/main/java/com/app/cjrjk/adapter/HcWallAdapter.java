/*
 * Shows images from a list of maps. For each item, the value under a fixed key is handed to Glide,
 * center-cropped, loaded at immediate priority and faded in over 300 ms.
 */
package com.app.cjrjk.adapter;

import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemImageBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class HcWallAdapter extends BaseAdapter<HashMap<String,Object>> {

    public HcWallAdapter(ArrayList<HashMap<String,Object>> data) {
        super(data);
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {
        return ItemImageBinding.class;
    }

    @Override
    public void onBindView(ViewBinding itemBinding, HashMap<String, Object> itemMap, int position, int count, ArrayList<HashMap<String, Object>> _data) {
        ItemImageBinding itemImageBinding = (ItemImageBinding)itemBinding;
        // Whatever object the map holds under that key goes straight to Glide's load.
        Glide.with(context).load(itemMap.get(stringDecrypt("", 66))).centerCrop().priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(itemImageBinding.image);
    }

    @Override
    public int getItemViewType(int position, HashMap<String, Object> data) {
        // Returning the position gives every row its own view type, so a recycled view is reused
        // only for the same position.
        return position;
    }

    /**
     * Uses the same hex-pair and chained-XOR scheme as DownAdapter.stringDecrypt, with its own
     * constants for the first byte and the key mask.
     */
    public static String stringDecrypt(String encodedString, int key) {
        try {
            int len = encodedString.length() / 2;
            char[] charciphertext = encodedString.toCharArray();

            // 将字符串表示的16进制数据转为字节数组
            byte[] data = new byte[len];
            for (int index = 0; index < len; index++) {
                data[index] = (byte) ((("".indexOf(charciphertext[index * 2]) << 4) | (""
                        .indexOf(charciphertext[index * 2 + 1]))));
            }
            // 预设密钥，基于异或的解密算法
            byte keyMask = (byte) (key ^ 0x58);

            // 异或解密处理
            byte r = (byte) (data[0] ^ 0x68);
            data[0] = r;
            for (int i =1; i < len; ++i) {
                r = (byte) (r ^ data[i] ^ keyMask);
                data[i] = r;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
