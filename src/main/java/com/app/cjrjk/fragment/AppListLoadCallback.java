package com.app.cjrjk.fragment;

import com.app.cjrjk.databinding.FragmentAppListBinding;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppListLoadCallback extends ufecdu63au62cufea1.ufe99u644ufea9u62c_2 {
    public final AppListFragment$2 source;

    @Override
    public final void ﺯﺵتﻝ(int code, Object o) {
        String s = (String) o;
        try {
            FragmentAppListBinding binding = this.source.val$binding;
            AppListFragment fragment = this.source.this$0;
            binding.srl.finishRefresh(true);
            binding.layout.setVisibility(8);
            binding.rv.setVisibility(0);
            fragment.map = (HashMap) (new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2()).ﺯﺵتﻝ(s, (new AppListResponseToken()).ﺯﺵتﻝ);
            fragment.list = (ArrayList) (new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2()).ﺯﺵتﻝ((new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2()).ﺙلﺩج(fragment.map.get(stringDecrypt(""))), (new AppListListToken()).ﺯﺵتﻝ);
            fragment.listmap.addAll(fragment.list);
        } catch (ufeedu630ufea9ufeb5.u63au637u62fu633_2 | NullPointerException e) {
            e.printStackTrace();
        }
        // The list is refreshed on the UI thread whether parsing succeeded or not
        this.source.this$0.context.runOnUiThread(new u633u64au642ufec9.ufeb5ufeb1ufeedu639_2(this, this.source.val$binding));
    }

    public AppListLoadCallback(AppListFragment$2 callback) {
        super(1);
        this.source = callback;
    }

    public static String stringDecrypt(String s) {
        try {
            int len = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] data = new byte[len];

            for (int i = 0; i < len; ++i) {
                int pos = i * 2;
                int high = "".indexOf(chars[pos]) << 4;
                data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }

            byte key = (byte) 92;
            byte current = (byte) (data[0] ^ 0x24);
            data[0] = current;

            for (int i = 1; i < len; ++i) {
                current = (byte) (current ^ data[i] ^ key);
                data[i] = current;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final void ﻝبـق() {
        this.source.this$0.context.runOnUiThread(new u633u64au642ufec9.u62bu64au63au647_2(0, this.source.val$binding));
    }
}
