/*
 * Builds a tabbed pager with one AppListFragment page per entry in FirstActivity.lanzou.
 * onInitView fills the header from FirstActivity.config, then a single-thread executor builds the
 * fragment and title lists off the main thread and posts initViewPager back to the UI thread.
 * initViewPager attaches the adapter and links the tabs through TabLayoutMediator, whose callback
 * reads titles by position. The icon and search cards open DownActivity and SearchAppActivity.
 */
package com.app.cjrjk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.DownActivity;
import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.SearchAppActivity;
import com.app.cjrjk.adapter.ViewPager2Adapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentTwoBinding;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import utils.Utils;

public class TwoFragment extends BaseFragment<FragmentTwoBinding> {

    /**
     * Filled on the background thread before initViewPager runs; index i holds the page for lanzou
     * entry i.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept in step with mFragments so titles.get(position) names the page at that position.
     */
    private List<String> titles = new ArrayList<>();
    private ViewPager2Adapter mAdapter;

    @Override
    public void lazyLoad() {
    }

    @Override
    public void onInitView(Bundle bundle, FragmentTwoBinding binding, FragmentActivity activity) {
        binding.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 60))));
        binding.subtitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 60))));
        Utils.setCorners(context, binding.cardOne, 12, 12, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
        // Once the task is queued, shutdown lets it finish and then stops the thread without
        // taking new work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadAppLists(binding));
        executor.shutdown();
        binding.iconCard.setOnClickListener(view -> openDownloads(view));
        binding.searchCard.setOnClickListener(view -> openSearch(view));
    }

private void loadAppLists(FragmentTwoBinding binding) {
        // 使用for循环遍历lanzou列表，并添加AppListFragment到Fragment列表，并同时添加标题到标题列表
        for (int i = 0; i < FirstActivity.lanzou.size(); i++) {
           // The entry's untyped value is written to JSON and read back so it arrives as a list of
           // string-keyed maps; the page also gets its index i.
           this.mFragments.add(new AppListFragment(String.valueOf(FirstActivity.lanzou.get(i).get(stringDecrypt("", 60))), i, new Gson().fromJson(new Gson().toJson(FirstActivity.lanzou.get(i).get(stringDecrypt("", 60))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
             }.getType())));
           this.titles.add(String.valueOf(FirstActivity.lanzou.get(i).get(stringDecrypt("", 60))));
        }
        // Views may only be changed on the main thread, and posting after the loop ensures both
        // lists are complete before the pager and tabs read them.
        context.runOnUiThread(() -> initViewPager(binding));
    }

    private void initViewPager(FragmentTwoBinding binding){

        // 设置ViewPager和适配器
        this.mAdapter = new ViewPager2Adapter(this.context, this.mFragments);
        binding.viewpager.setAdapter(this.mAdapter);
        // Keeps two pages on each side of the current one alive.
        binding.viewpager.setOffscreenPageLimit(2);

        // 使用TabLayout和TabLayoutMediator连接
        new TabLayoutMediator(binding.tabs, binding.viewpager, (tab, position) -> configureTab(tab, position)).attach();
    }

    private void openDownloads(View view) {
            Intent intent = new Intent(TwoFragment.this.context, DownActivity.class);
            startActivity(intent);
    }

    private void openSearch(View view) {
            Intent intent = new Intent(TwoFragment.this.context, SearchAppActivity.class);
            startActivity(intent);
    }

    private void configureTab(TabLayout.Tab tab, int position) {
            // Tab label comes from the lanzou entry at the same position.
            tab.setText(titles.get(position));
    }

/** Decodes an encoded string constant. */
public static String stringDecrypt(String str, int i) {
        try {
             int stringLength = str.length() / 2;
             char[] charArray = str.toCharArray();
             byte[] bytes = new byte[stringLength];
             for (int index = 0; index < stringLength; index++) {
                 int charIndex = index * 2;
                 bytes[index] = (byte) ((((byte) ("".indexOf(charArray[charIndex]) << 4)) | ((byte) "".indexOf(charArray[charIndex + 1]))));
             }
             // Same decoding as the other fragments, with this class's own constants.
             byte key = (byte) (i ^ 110);
             byte previous = (byte) (bytes[0] ^ 17);
             bytes[0] = previous;
             for (int index = 1; index < stringLength; index++) {
                 // Chained XOR: the result of each step feeds the next.
                 previous = (byte) (previous ^ bytes[index] ^ key);
                 bytes[index] = previous;
             }
             return new String(bytes, "");
        } catch (Exception e) {
             e.printStackTrace();
             return "";
        }
}
}
