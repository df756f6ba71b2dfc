package com.app.cjrjk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.WallOneAdapter;
import com.app.cjrjk.adapter.WallTwoAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentWallBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class WallFragment extends BaseFragment<FragmentWallBinding> {

    private String string;
    private boolean is;

    private HashMap<String, Object> map = new HashMap<>();
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();
    private int ye = 0;

    public WallFragment(String one, boolean ni) {
        string = one;
        is = ni;
    }

    @Override
    public void lazyLoad() {
        binding.srl.autoRefresh();
    }

    @Override
    public void onInitView(Bundle savedInstanceState, FragmentWallBinding wallBinding, FragmentActivity activity) {
        wallBinding.rv.setItemViewCacheSize(9999);
        wallBinding.srl.setOnRefreshListener(layout -> {
            ye = 0;
            if (is) {
                ufed9u646u643ufead.ufeddu628u640u642_2 request = new ufed9u646u643ufead.ufeddu628u640u642_2();
                request.ﻝبـق = stringDecrypt("", 23) + string + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.ﺯﺵتﻝ().ﻝبـق(new ufecdu63au62cufea1.ufe99u644ufea9u62c_2(1) {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void ﺯﺵتﻝ(int code, Object o) {
                                wallBinding.srl.finishRefresh(true);
                                try {
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ((String) o, new WallTwoRefreshResponseToken().ﺯﺵتﻝ);
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallTwoRefreshDataToken().ﺯﺵتﻝ);
                                    listmap = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallTwoRefreshListToken().ﺯﺵتﻝ);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    BaseAdapter waifu2Adapter = new WallTwoAdapter(listmap);
                                    waifu2Adapter.setOnItemClickListener(new u633u64au642ufec9.ufeddu62cufeedu642_2(1));
                                    wallBinding.rv.setLayoutManager(new GridLayoutManager(context, 2));
                                    wallBinding.rv.setAdapter(waifu2Adapter);
                                } catch (ufeedu630ufea9ufeb5.u63au637u62fu633_2 | NullPointerException e){
                                    e.printStackTrace();
                                }
                            }

                            // Decodes a field name of the response
                            public static String decodeKey(String s) {
                                try {
                                    int len = s.length() / 2;
                                    char[] chars = s.toCharArray();
                                    byte[] data = new byte[len];
                                    for (int i = 0; i < len; i++) {
                                        int pos = i * 2;
                                        int high = "".indexOf(chars[pos]) << 4;
                                        data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
                                    }
                                    byte key = (byte) 66;
                                    byte current = (byte) (data[0] ^ 0x56);
                                    data[0] = current;
                                    for (int i = 1; i < len; i++) {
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
                            public void ﻝبـق() {
                                wallBinding.srl.finishRefresh(false);
                            }
                        });
            } else {
                ufed9u646u643ufead.ufeddu628u640u642_2 request = new ufed9u646u643ufead.ufeddu628u640u642_2();
                request.ﻝبـق = stringDecrypt("", 23) + string + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.ﺯﺵتﻝ().ﻝبـق(new ufecdu63au62cufea1.ufe99u644ufea9u62c_2(1) {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void ﺯﺵتﻝ(int code, Object o) {
                                wallBinding.srl.finishRefresh(true);
                                try {
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ((String) o, new MapTypeToken().ﺯﺵتﻝ);
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallOneRefreshDataToken().ﺯﺵتﻝ);
                                    listmap = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallOneRefreshListToken().ﺯﺵتﻝ);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    BaseAdapter waifu1Adapter = new WallOneAdapter(listmap);
                                    waifu1Adapter.setOnItemClickListener(new u633u64au642ufec9.ufe95u641u627u62a_2(1));
                                    wallBinding.rv.setLayoutManager(new GridLayoutManager(context, 3));
                                    wallBinding.rv.setAdapter(waifu1Adapter);
                                } catch (ufeedu630ufea9ufeb5.u63au637u62fu633_2 | NullPointerException e){
                                    e.printStackTrace();
                                }
                            }

                            // Decodes a field name of the response
                            public static String decodeKey(String s) {
                                try {
                                    int len = s.length() / 2;
                                    char[] chars = s.toCharArray();
                                    byte[] data = new byte[len];
                                    for (int i = 0; i < len; i++) {
                                        int pos = i * 2;
                                        int high = "".indexOf(chars[pos]) << 4;
                                        data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
                                    }
                                    byte key = (byte) 90;
                                    byte current = (byte) (data[0] ^ 0x7d);
                                    data[0] = current;
                                    for (int i = 1; i < len; i++) {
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
                            public void ﻝبـق() {
                                wallBinding.srl.finishRefresh(false);
                            }
                        });
            }
        });
        wallBinding.srl.setOnLoadMoreListener(layout -> {
            if (is) {
                ye += 30;
                ufed9u646u643ufead.ufeddu628u640u642_2 request = new ufed9u646u643ufead.ufeddu628u640u642_2();
                request.ﻝبـق = stringDecrypt("", 23) + string + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.ﺯﺵتﻝ().ﻝبـق(new ufecdu63au62cufea1.ufe99u644ufea9u62c_2(1) {
                            @Override
                            public void ﺯﺵتﻝ(int code, Object o) {
                                wallBinding.srl.finishLoadMore(true);
                                try {
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ((String) o, new WallTwoLoadMoreResponseToken().ﺯﺵتﻝ);
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallTwoLoadMoreDataToken().ﺯﺵتﻝ);
                                    listmap1 = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallTwoLoadMoreListToken().ﺯﺵتﻝ);
                                    listmap.addAll(listmap1);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    Objects.requireNonNull(wallBinding.rv.getAdapter()).notifyItemRangeChanged(listmap.size() - listmap1.size(), listmap1.size());
                                } catch (ufeedu630ufea9ufeb5.u63au637u62fu633_2 | NullPointerException e){
                                    e.printStackTrace();
                                }
                            }

                            // Decodes a field name of the response
                            public static String decodeKey(String s) {
                                try {
                                    int len = s.length() / 2;
                                    char[] chars = s.toCharArray();
                                    byte[] data = new byte[len];
                                    for (int i = 0; i < len; i++) {
                                        int pos = i * 2;
                                        int high = "".indexOf(chars[pos]) << 4;
                                        data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
                                    }
                                    byte key = (byte) 74;
                                    byte current = (byte) (data[0] ^ 0x45);
                                    data[0] = current;
                                    for (int i = 1; i < len; i++) {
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
                            public void ﻝبـق() {
                                wallBinding.srl.finishLoadMore(false);
                            }
                        });
            } else {
                ye += 30;
                ufed9u646u643ufead.ufeddu628u640u642_2 request = new ufed9u646u643ufead.ufeddu628u640u642_2();
                request.ﻝبـق = stringDecrypt("", 23) + string + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.ﺯﺵتﻝ().ﻝبـق(new ufecdu63au62cufea1.ufe99u644ufea9u62c_2(1) {
                            @Override
                            public void ﺯﺵتﻝ(int code, Object o) {
                                wallBinding.srl.finishLoadMore(true);
                                try {
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ((String) o, new WallOneLoadMoreResponseToken().ﺯﺵتﻝ);
                                    map = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallOneLoadMoreDataToken().ﺯﺵتﻝ);
                                    listmap1 = new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺯﺵتﻝ(new ufeedu630ufea9ufeb5.u641u645u636ufe9d_2().ﺙلﺩج(map.get(decodeKey(""))), new WallOneLoadMoreListToken().ﺯﺵتﻝ);
                                    listmap.addAll(listmap1);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    Objects.requireNonNull(wallBinding.rv.getAdapter()).notifyItemRangeChanged(listmap.size() - listmap1.size(), listmap1.size());
                                } catch (ufeedu630ufea9ufeb5.u63au637u62fu633_2 | NullPointerException e){
                                    e.printStackTrace();
                                }
                            }

                            // Decodes a field name of the response
                            public static String decodeKey(String s) {
                                try {
                                    int len = s.length() / 2;
                                    char[] chars = s.toCharArray();
                                    byte[] data = new byte[len];
                                    for (int i = 0; i < len; i++) {
                                        int pos = i * 2;
                                        int high = "".indexOf(chars[pos]) << 4;
                                        data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
                                    }
                                    byte key = (byte) 36;
                                    byte current = (byte) (data[0] ^ 0x30);
                                    data[0] = current;
                                    for (int i = 1; i < len; i++) {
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
                            public void ﻝبـق() {
                                wallBinding.srl.finishLoadMore(false);
                            }
                        });
            }
        });
    }

    public static String stringDecrypt(String encryptedData, int key1) {
        try {
            // Turn each character pair into one byte through the lookup alphabet
            int len = encryptedData.length() / 2;
            char[] chars = encryptedData.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                int high = "".indexOf(chars[pos]) << 4;
                data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }

            byte combinedKey = (byte) (key1 ^ 0x4f);

            // Initial byte processing
            byte current = (byte) (data[0] ^ 0x6e);
            data[0] = current;

            // XOR chain detransformation
            for (int i = 1; i < len; i++) {
                current = (byte) (current ^ data[i] ^ combinedKey);
                data[i] = current;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
