/*
 * Shows one tab per entry of FirstActivity.lanzou, each backed by an AppListFragment, in a
 * ViewPager2 linked to a TabLayout. initActivity styles the bars, wires the back button and rounds
 * the cards, then initData builds the pages, so lanzou must already be filled by FirstActivity's
 * config load.
 */
package com.app.cjrjk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.adapter.ViewPager2Adapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivityLanzouBinding;
import com.app.cjrjk.fragment.AppListFragment;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import utils.Utils;

public class LanzouActivity extends BaseActivity<ActivityLanzouBinding> {
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ViewPager2Adapter mAdapter;

    private void initData() {
        // Each entry gives a fragment with a string label, its index and a list of maps made by
        // round-tripping one entry value through Gson; the tab title comes from the same entry. An
        // empty lanzou gives no pages, and a null one, left when the config lacks that section,
        // throws here.
        for (int i = 0; i < FirstActivity.lanzou.size(); i++) {
            mFragments.add(new AppListFragment(String.valueOf(FirstActivity.lanzou.get(i).get(stringDecrypt("", 103))), i, new Gson().fromJson(new Gson().toJson(FirstActivity.lanzou.get(i).get(stringDecrypt("", 103))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType())));
            titles.add(String.valueOf(FirstActivity.lanzou.get(i).get(stringDecrypt("", 103))));
        }
        mAdapter = new ViewPager2Adapter((FragmentActivity) (context), mFragments);
        binding.viewpager.setAdapter(mAdapter);
        // Keeps every page alive off screen, so all fragments stay created once built.
        binding.viewpager.setOffscreenPageLimit(mFragments.size());
        // The mediator reads titles by position, so titles must stay index-aligned with
        // mFragments.
        new TabLayoutMediator(binding.tabs, binding.viewpager, (tab, position) -> tab.setText(titles.get(position))).attach();
    }

    // Decodes a hex-encoded, XOR-chained string
    public static String stringDecrypt(String encrypted, int seed) {
        try {
            int length = encrypted.length() / 2;
            char[] chars = encrypted.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }
            byte key = (byte) (seed ^ 0x28);
            byte current = (byte) (bytes[0] ^ 0x21);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ key);
                bytes[index] = current;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.system_bar_color);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        immersionBar.init();
        // Routes the on-screen back button through onBackPressed so it behaves like system back.
        binding.back.setOnClickListener(v -> {
            onBackPressed();
        });
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
        initData();
    }
}
