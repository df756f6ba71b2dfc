/*
 * Binds each row of a two-line list. The song view shows one map value, and the singer view shows
 * another value, read as a millisecond timestamp and formatted with a pattern that stringDecrypt
 * decodes. Map keys and the pattern are decoded again on every bind.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemMusicOneBinding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HlxSqAppAdapter extends BaseAdapter<HashMap<String, Object>> {

    public HlxSqAppAdapter(ArrayList<HashMap<String, Object>> arr) {
        super(arr);
    }

    @Override
    public int getItemViewType(int position, HashMap<String, Object> item) {

        return position;
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {

        return ItemMusicOneBinding.class;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindView(ViewBinding viewBinding, HashMap<String, Object> item, int position, int viewType, ArrayList<HashMap<String, Object>> arr) {
        ItemMusicOneBinding itemBinding = (ItemMusicOneBinding) viewBinding;
        itemBinding.song.setText(String.valueOf(item.get(stringDecrypt("", 48))));
        // The value is parsed as a double and rounded to a long, so "1.7E12" and "1700000000000.4"
        // both work. Non-numeric text, or a missing key that becomes "null", throws
        // NumberFormatException out of onBindView.
        Date timestampDate = new Date(Math.round(Double.parseDouble(String.valueOf(item.get(stringDecrypt("", 48))))));
        // A new formatter is built on each bind with the device's default locale.
        DateFormat sdf = new SimpleDateFormat(stringDecrypt("", 48));
        itemBinding.singer.setText(sdf.format(timestampDate));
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
            // The key is xorKey ^ 0x3C, which is 0x30 ^ 0x3C = 0x0C for the calls here. The first
            // byte is XORed with 0, so it passes through unchanged.
            byte key = (byte) (xorKey ^ 0x3c);
            byte prevByte = (byte) (0 ^ bytes[0]);
            bytes[0] = prevByte;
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
