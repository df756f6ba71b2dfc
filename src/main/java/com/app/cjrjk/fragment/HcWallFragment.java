/*
 * Shows items scraped from an HTML page in a two-column staggered grid. lazyLoad starts an
 * automatic refresh, and the refresh resets page to 1 and loads a URL built from decoded pieces,
 * the keyword and the page number into an HtmlWebView. The WebView's callback passes the page HTML
 * to handleHtmlResult, which cuts it into items with Utils.substringBetween and installs a new
 * adapter and layout manager. onInitView must run before any refresh because it creates the
 * WebView.
 */
package com.app.cjrjk.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.HcWallAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentWallBinding;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.JsonSyntaxException;
import utils.Utils;
import web.HtmlWebView;

public class HcWallFragment extends BaseFragment<FragmentWallBinding> {
    /**
     * The list given to each new adapter; it is cleared and refilled on every non-empty result.
     */
    private ArrayList<HashMap<String,Object>> listmap = new ArrayList<>();
    private ArrayList<HashMap<String,Object>> listmap1 = new ArrayList<>();
    private int page = 1;
    private String keyword;
    private HtmlWebView webView;

    /**
     * keyword stays null here, and string concatenation then puts the text "null" into the URL.
     */
    public HcWallFragment() {
        this(null);
    }

    public HcWallFragment(String keyword ) {
        this.keyword = keyword;
    }
    @Override
    public void onInitView(Bundle savedInstanceState, FragmentWallBinding binding, FragmentActivity mActivity) {
        webView = new HtmlWebView(context);
        // A cache of 9999 views keeps nearly every item view out of recycling.
        binding.rv.setItemViewCacheSize(9999);
        binding.srl.setOnRefreshListener(this::refreshFirstPage);
        // Set once, so the HTML from every later loadUrl call goes to handleHtmlResult with this
        // binding.
        webView.setHtmlCallback(htmlResult -> handleHtmlResult(binding, htmlResult));
    }

    @Override
    public void lazyLoad() {
        // autoRefresh fires the listener set in onInitView, which calls refreshFirstPage.
        binding.srl.autoRefresh();
    }
    private void refreshFirstPage(RefreshLayout refreshLayout) {
        page = 1;
        webView.loadUrl(stringDecrypt("", 113) + keyword + stringDecrypt("", 113) + page + stringDecrypt("", 113));
    }
    private boolean handleHtmlResult(FragmentWallBinding binding, String htmlResult) {
        // Null or empty HTML ends the refresh as failed and leaves the current list and adapter
        // unchanged.
        if (TextUtils.isEmpty(htmlResult)) {
            binding.srl.finishRefresh(false);
        } else {
            try {
                listmap.clear();
                // The text between two markers is split on a delimiter, and each piece becomes one
                // map with three fields cut from it.
                String[] listnew = Utils.substringBetween(htmlResult, stringDecrypt("", 113), "").split(stringDecrypt("", 113));
                if (listnew.length != 0) {
                    for (String item : listnew) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put(stringDecrypt("", 113), Utils.substringBetween(item, stringDecrypt("", 113), stringDecrypt("", 113)));
                        map.put(stringDecrypt("", 113), Utils.substringBetween(item, stringDecrypt("", 113), stringDecrypt("", 113)));
                        map.put(stringDecrypt("", 113), Utils.substringBetween(item, stringDecrypt("", 113), stringDecrypt("", 113)));
                        listmap.add(map);
                    }
                }
                // Starting the transition before the layout manager and adapter are swapped
                // animates the grid change.
                TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                BaseAdapter adapter = new HcWallAdapter(listmap);
                adapter.setOnItemClickListener((view, map, position) -> {});
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                binding.rv.setLayoutManager(layoutManager);
                binding.rv.setItemAnimator(new DefaultItemAnimator());
                binding.rv.setAdapter(adapter);
                binding.srl.finishRefresh(true);
            } catch (JsonSyntaxException | NullPointerException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                binding.srl.finishRefresh(false);
            }
        }
        return true;
    }

    /**
     * Uses the same steps as FourFragment.stringDecrypt with other constants: t = k ^ 0x61 and the
     * first byte is XORed with 0x28, so k = 113 (0x71) gives t = 0x10.
     */
    public static String stringDecrypt(String s, int k) {
        try {
            int n = s.length() / 2;
            char[] h = s.toCharArray(); byte[] a = new byte[n];
            for (int i = 0; i < n; i++) a[i] = (byte)(("".indexOf(h[2*i]) << 4) | "".indexOf(h[2*i+1]));
            byte t = (byte)(k ^ 0x61);
            a[0] = (byte)(a[0] ^ 0x28);
            for (int i = 1; i < n; i++) { a[i] = (byte)(a[i-1] ^ a[i] ^ t); }
            return new String(a, "");
        } catch (Exception e) { e.printStackTrace(); return ""; }
    }
}
