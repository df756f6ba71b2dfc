/*
 * Binds sniffed audio entries, each stored as a HashMap, to ItemAudioSniffBinding rows. A file
 * name is guessed from one field, and a formatted size is built from another numeric field. The
 * map keys and replacement strings come from stringDecrypt, which applies the same
 * hex-plus-chained-XOR scheme as the other adapters with its own constants.
 */
package com.app.cjrjk.adapter;

import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemAudioSniffBinding;

import java.util.ArrayList;
import java.util.HashMap;

import utils.Utils;

public class AudioSniffAdapter extends BaseAdapter<HashMap<String, Object>> {

    public AudioSniffAdapter(ArrayList<HashMap<String, Object>> arrayList) {
        super(arrayList);
    }

    @Override
    public int getItemViewType(int position, HashMap<String, Object> data) {
        // Each position returns its own view type number, while onCreateView returns the same
        // binding class whatever the type.
        return position;
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {
        return ItemAudioSniffBinding.class;
    }

    @Override
    public void onBindView(ViewBinding viewBinding, HashMap<String, Object> data, int index, int viewType, ArrayList<HashMap<String, Object>> arrayList) {
        ItemAudioSniffBinding item = (ItemAudioSniffBinding) viewBinding;
        // 设置文本
        item.name.setText(URLUtil.guessFileName(String.valueOf(data.get(stringDecrypt("",18))), null, null));
        // The raw value is cleaned with a replace, parsed as a double and rounded, so "1536.6"
        // becomes 1537 before formatting. A value that will not parse, including "null" from a
        // missing key, throws NumberFormatException.
        item.content.setText(Utils.formatSize(Math.round(Double.parseDouble(String.valueOf(data.get(stringDecrypt("",18))).replace(stringDecrypt("",18), stringDecrypt("",18))))));
    }

    public static String stringDecrypt(String str,int di) {
        try {
            // 1. Convert hex string to byte array
            byte[] encryptedBytes = new byte[str.length() / 2];
            char[] rl = str.toCharArray();
            for (int i = 0; i < encryptedBytes.length; i++) {
                encryptedBytes[i] = (byte) (("".indexOf(rl[i * 2]) << 4)
                        | ("".indexOf(rl[i * 2 + 1])));
            }

            // 2. Derive key from di value
            byte keyByte = (byte) (di ^ 0x08);

            // 3. Reverse encryption process
            byte prev = (byte) (encryptedBytes[0] ^ 0x51);
            encryptedBytes[0] = prev;

            for (int i = 1; i < encryptedBytes.length; i++) {
                byte originalByte = (byte) (encryptedBytes[i] ^ prev ^ keyByte);
                encryptedBytes[i] = originalByte;
                prev = originalByte;
            }

            // 4. Convert bytes to string
            return new String(encryptedBytes, "");

        } catch (Exception e) {
            // On any error the stack trace is printed and an empty string is returned.
            e.printStackTrace();
            return ""; // Return empty on error
        }
    }
}
