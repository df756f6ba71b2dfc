/*
 * Builds a home screen from data held in static fields of FirstActivity: a banner list, a tool
 * list and a config map. onInitView fills the header texts from config, rounds two cards and wires
 * the share and search clicks. lazyLoad then fills the banner and the tool list. Tapping a tool
 * either opens BrowserActivity with two extras or sends a URI intent to another app, depending on
 * a string comparison on the tool's map. Map keys and intent strings come from stringDecrypt.
 */
package com.app.cjrjk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.BrowserActivity;
import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.SearchAppActivity;
import com.app.cjrjk.adapter.BannerAdapter;
import com.app.cjrjk.adapter.HomeToolsAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentOneBinding;

import java.util.ArrayList;
import java.util.HashMap;

import model.BannerItem;
import utils.Utils;

public class OneFragment extends BaseFragment<FragmentOneBinding> {
    @Override
    public void lazyLoad() {
        try {
            ArrayList<BannerItem> banners = new ArrayList<>();
            for (int i = 0; i < FirstActivity.banner.size(); i++) {
                BannerItem item = new BannerItem();
                // String.valueOf on a missing key yields the text "null" rather than throwing.
                item.urlBackground = String.valueOf(FirstActivity.banner.get(i).get(stringDecrypt("",18)));
                item.title = String.valueOf(FirstActivity.banner.get(i).get(stringDecrypt("",18)));
                item.url = String.valueOf(FirstActivity.banner.get(i).get(stringDecrypt("",18)));
                item.type = String.valueOf(FirstActivity.banner.get(i).get(stringDecrypt("",18)));

                banners.add(item);
                // Runs on every pass with the growing list, so after the last pass the banner
                // holds every item. With an empty banner list it is never set up.
                binding.banner.setAdapter(new BannerAdapter()).setLifecycleRegistry(getLifecycle()).create(banners);
            }
            TransitionManager.beginDelayedTransition(binding.getRoot(),new AutoTransition());
            BaseAdapter adapt = new HomeToolsAdapter(FirstActivity.homeTools);
            adapt.setOnItemClickListener((view, map, position) -> toolClick(view, map, position));
            binding.rv.setAdapter(adapt);
            binding.gdtz.setContent(String.valueOf(FirstActivity.config.get(stringDecrypt("",18))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void toolClick(View v, HashMap map, int position) {
        // Compares one field of the tapped map with a fixed string to decide between the in-app
        // browser and an external app.
        if (String.valueOf(map.get(stringDecrypt("",18)))
                .equals(stringDecrypt("",18))) {
            //站内游览
            Intent webIntent = new Intent(v.getContext(), BrowserActivity.class);
            webIntent.putExtra(stringDecrypt("",18), String.valueOf(map.get(stringDecrypt("",18))));
            webIntent.putExtra(stringDecrypt("",18), String.valueOf(map.get(stringDecrypt("",18))));
            startActivity(webIntent);
        } else {
            //跳转外部
            try {
                Uri uri = Uri.parse(String.valueOf(map.get(stringDecrypt("",18))));
                Intent intent2 = new Intent();
                intent2.setAction(stringDecrypt("",18));
                intent2.setData(uri);
                startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
//分享方法
    private void shareApp(View view) {
        Intent share_intent = new Intent();
        share_intent.setAction(stringDecrypt("",18));//设置分享行为
        // The shared text comes from the config map through String.valueOf.
        share_intent.putExtra(stringDecrypt("",18), String.valueOf(FirstActivity.config.get(stringDecrypt("",18))));
        share_intent.setType(stringDecrypt("",18));//设置分享内容的类型
        startActivity(Intent.createChooser(share_intent, stringDecrypt("",18)));//目标应用选择对话框的标题
    }
    // 启动搜索的方法
    private void startSearch(View view) {
        // Uses the context field supplied by BaseFragment.
        Intent intent = new Intent(context, SearchAppActivity.class);
        startActivity(intent);
    }

    /**
     * Same decoding scheme as in the music fragment but with different XOR constants, so strings
     * encoded for one class do not decode with the other.
     */
    public static String stringDecrypt(String encryptedText, int key) {
        try {
            char[] cha = encryptedText.toCharArray();
            byte[] bytes = new byte[cha.length / 2];
            int i = 0;
            while (i < bytes.length) {
                int x1 = "".indexOf(cha[2 * i]);
                int x2 = "".indexOf(cha[2 * i + 1]);
                bytes[i] = (byte) (x1 << 4 | x2);
                i++;
            }
            byte k = (byte) (key ^ 40);
            byte sum = (byte) (bytes[0] ^ 112);

            bytes[0] = sum;

            i = 1;
            while (i < bytes.length) {
                sum = (byte) (sum ^ bytes[i]);
                sum = (byte) (sum ^ k);
                bytes[i] = sum;
                i++;
            }

            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onInitView(
            Bundle savedInstanceState, FragmentOneBinding binding, FragmentActivity activity) {
        // These texts come from the static config map, so FirstActivity must have filled it before
        // this view is created.
        binding.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",18))));
        binding.subtitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",18))));
        binding.text.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",18))));
        Utils.setCorners(
                context,
                binding.cardOne,
                12,
                12,
                0,
                0);
        Utils.setCorners(
                context,
                binding.cardTwo,
                24,
                24,
                24,
                24);
        // Both handlers are private methods of this fragment: the icon card shares the app and the
        // search card opens SearchAppActivity.
        binding.iconCard.setOnClickListener(view -> shareApp(view));
        binding.searchCard.setOnClickListener(view -> startSearch(view));
    }
}
