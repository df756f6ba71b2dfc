/*
 * Binds rows of a switchable list. Each row shows two text values from its data map. It takes its
 * card background and text colors from ThemeUtils.resolveColor, which is given the context, a
 * numeric id and a color resource from R.color. setSelection records a selected index and forces
 * every row to rebind.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.R;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemSwitchListBinding;

import java.util.ArrayList;
import java.util.HashMap;

import theme.ThemeUtils;

public class SwitchListAdapter extends BaseAdapter<HashMap<String, Object>> {

    /**
     * Selected row index, starting at 0; written only by setSelection.
     */
    private int selected = 0;

    public SwitchListAdapter(ArrayList<HashMap<String, Object>> _data) {
        super(_data);
    }

    @Override
    public int getItemViewType(int _position, HashMap<String, Object> _data) {
        return _position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindView(ViewBinding binding, final HashMap<String, Object> _data, final int _position, int realPosition, ArrayList<HashMap<String, Object>> _list) {
        ItemSwitchListBinding viewBinding = (ItemSwitchListBinding) binding;
        // String.valueOf turns a missing map value into the text "null" instead of throwing.
        viewBinding.name.setText(String.valueOf(_data.get(stringDecrypt("", 62))));
        viewBinding.content.setText(String.valueOf(_data.get(stringDecrypt("", 62))));
        // Each bind resolves the card and both text colors anew from the context, so rebinding
        // picks up whatever the context resolves at that moment.
        viewBinding.getRoot().setCardBackgroundColor(ThemeUtils.resolveColor(context, 2130903334, R.color.switch_card_bg));
        viewBinding.name.setTextColor(ThemeUtils.resolveColor(context, 2130903312, R.color.text_color));
        viewBinding.content.setTextColor(ThemeUtils.resolveColor(context, 2130903312, R.color.text_color));
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int realPosition) {
        return ItemSwitchListBinding.class;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelection(int select) {
        selected = select;
        // notifyDataSetChanged rebinds every row, not just the previously and newly selected ones.
        notifyDataSetChanged();
    }


    /**
     * Uses the same pair-to-byte scheme as the other adapters, with key num ^ 0x6f (62 gives 0x51)
     * and the first byte XORed with 0x73.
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
            byte key = (byte) (num ^ 0x6f);
            bytes[0] = (byte) (bytes[0] ^ 0x73);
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
