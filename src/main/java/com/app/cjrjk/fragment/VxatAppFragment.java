/*
 * Shows a paged list of entries for one category, parsed from marker-delimited text in an HTTP
 * response and bound to a RecyclerView inside a SmartRefreshLayout. A pull to refresh resets the
 * page counter ye to 1, fetches the first page, rebuilds listmap and installs a fresh adapter. A
 * load-more fetches the next page into morelistmap, appends it to listmap and notifies the
 * existing adapter of the inserted range. Request URLs and parse markers are held as encoded
 * strings and decoded at run time by the static helpers.
 */
package com.app.cjrjk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.VxatAppAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentVxatAppBinding;
import com.google.gson.JsonSyntaxException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import http.HttpRequest;
import listener.ItemClickHandler;
import listener.LoadMoreListener;
import listener.RefreshListener;
import util.HttpCallback;
import utils.Utils;

public class VxatAppFragment extends BaseFragment<FragmentVxatAppBinding> {
    /**
     * Inserted between the two decoded URL parts of every request, and fixed for the fragment's
     * life.
     */
    private final String category;
    /**
     * Backing rows for the list, each a map from four decoded keys to text parsed from one entry;
     * cleared on each successful refresh and grown by each load-more.
     */
    private final ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Holds only the rows of the latest load-more page, so its size is the count of rows to
     * append.
     */
    private final ArrayList<HashMap<String, Object>> morelistmap = new ArrayList<>();
    /**
     * Page number sent in the URL: 1 after a refresh, plus one per load-more, and moved back by
     * one when a load-more request fails.
     */
    private int ye = 1;

    public VxatAppFragment() {
        // Leaves category null; the URL is built by concatenation, which renders a null category
        // as the text null.
        this(null);
    }

    public VxatAppFragment(String category){
        this.category = category;
    }

    /**
     * Turns a string of character pairs into bytes, each pair giving a high and a low four-bit
     * value from the characters' positions in a lookup string. Any exception is printed and yields
     * an empty string, and an odd trailing character is ignored.
     */
    public static String stringDecrypt(String message, int key) {
        try {
            byte[] bytesrc = new byte[message.length() / 2];
            char[] temp = message.toCharArray();
            for (int i = 0; i < bytesrc.length; i++) {
                bytesrc[i] = (byte) (("".indexOf(temp[i * 2]) << 4) | "".indexOf(temp[i * 2 + 1]));
            }
            // For key 88 this mask is 88 ^ 4 = 92, so the byte at index 1 becomes b ^ decoded[0] ^
            // 92.
            byte after = (byte) (key ^ 4);
            bytesrc[0] = (byte) (bytesrc[0] ^ 34);
            // Works in place, so bytesrc[i - 1] is already decoded when byte i uses it; each byte
            // depends on all bytes before it.
            for (int i = 1; i < bytesrc.length; i++) {
                bytesrc[i] = (byte) (bytesrc[i] ^ bytesrc[i - 1] ^ after);
            }
            return new String(bytesrc, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Entry point used by the refresh listener.
    public static void refresh(VxatAppFragment fragment, FragmentVxatAppBinding binding, SmartRefreshLayout layout) {
        fragment.doRefresh(binding, layout);
    }

    // Entry point used by the load-more listener.
    public static void loadMore(VxatAppFragment fragment, FragmentVxatAppBinding binding, RefreshLayout refreshLayout) {
        fragment.doLoadMore(binding, refreshLayout);
    }

    @Override
    public void lazyLoad() {
        // Starts the refresh animation, which fires the refresh listener and so the first page
        // load.
        binding.srl.autoRefresh();
    }

    @Override
    public void onInitView(Bundle savedInstanceState, FragmentVxatAppBinding binding, FragmentActivity activity) {
        // A large cache keeps scrolled-away rows' views instead of rebinding them; load-more later
        // sets it to the row count.
        binding.rv.setItemViewCacheSize(9999);
        binding.srl.setOnRefreshListener(new RefreshListener(this, binding, 1));
        binding.srl.setOnLoadMoreListener(new LoadMoreListener(this, binding, 1));
    }

    private void doRefresh(FragmentVxatAppBinding binding, RefreshLayout refreshLayout) {
        ye = 1;
        HttpRequest request = new HttpRequest();
        // The URL is a decoded prefix, the category, a decoded separator, then the page number.
        request.url = stringDecrypt("", 88) + category + stringDecrypt("", 88) + ye;
        request.build().enqueue(new HttpCallback(1) {
            @SuppressLint("SimpleDateFormat")
            @Override
            public final void onSuccess(int id, Object response) {
                // Ends the indicator as successful before parsing, so a parse failure below still
                // shows success and keeps the previous adapter.
                binding.srl.finishRefresh(true);
                try {
                    listmap.clear();
                    // Narrows the response to the text between two markers, keeps what follows a
                    // third marker, and splits that into one string per entry.
                    String[] apkNews = Utils.substringBetween(Utils.substringBetween((String) response, decode(""), decode("")), decode(""), "").split(decode(""));
                    // With no entries, listmap stays cleared and no new adapter is set.
                    if (apkNews.length == 0) return;

                    for (String apkNew : apkNews) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        // The fourth field joins two parsed pieces with a decoded separator.
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")) + decode("") + Utils.substringBetween(apkNew, decode(""), decode("")));
                        listmap.add(item);
                    }
                    TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());

                    // A new adapter and click handler are built on every refresh, replacing the
                    // previous ones.
                    VxatAppAdapter app = new VxatAppAdapter(listmap);
                    app.setOnItemClickListener(new ItemClickHandler(1));
                    binding.rv.setAdapter(app);
                } catch (JsonSyntaxException | NullPointerException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // Same scheme as stringDecrypt with fixed masks: 0x3c for the first byte and 68 for
            // the chain. Because these differ from the load-more decoder, literals here decode
            // correctly only in this callback.
            public static String decode(String message) {
                try {
                    byte[] bytesrc = new byte[message.length() / 2];
                    char[] temp = message.toCharArray();
                    for (int i = 0; i < bytesrc.length; i++) {
                        bytesrc[i] = (byte) (("".indexOf(temp[i * 2]) << 4) | "".indexOf(temp[i * 2 + 1]));
                    }
                    byte after = (byte) 68;
                    bytesrc[0] = (byte) (bytesrc[0] ^ 0x3c);
                    for (int i = 1; i < bytesrc.length; i++) {
                        bytesrc[i] = (byte) (bytesrc[i] ^ bytesrc[i - 1] ^ after);
                    }
                    return new String(bytesrc, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public final void onError() {
                // Marks the refresh failed; ye stays at 1 and the rows are untouched.
                binding.srl.finishRefresh(false);
            }
        });
    }

    private void doLoadMore(FragmentVxatAppBinding binding, RefreshLayout refreshLayout) {
        // The page advances before the request is sent; onError undoes this.
        ye = ye + 1;
        HttpRequest request = new HttpRequest();
        request.url = stringDecrypt("", 88) + category + stringDecrypt("", 88) + ye;
        request.build().enqueue(new HttpCallback(1) {
            @SuppressLint("SimpleDateFormat")
            @Override
            public final void onSuccess(int id, Object response) {
                // Ends the load-more indicator as successful before parsing, as the refresh
                // callback does.
                binding.srl.finishLoadMore(true);
                try {
                    // Cleared first so it holds only this page's rows.
                    morelistmap.clear();
                    String[] apkNews = Utils.substringBetween(Utils.substringBetween((String) response, decode(""), decode("")), decode(""), "").split(decode(""));
                    if (apkNews.length == 0) return;

                    for (String apkNew : apkNews) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")));
                        item.put(decode(""), Utils.substringBetween(apkNew, decode(""), decode("")) + decode("") + Utils.substringBetween(apkNew, decode(""), decode("")));
                        morelistmap.add(item);
                    }
                    listmap.addAll(morelistmap);
                    // The cache grows to the row count so every loaded row keeps its view.
                    binding.rv.setItemViewCacheSize(listmap.size());
                    // The start index is the old size: with 20 rows and 10 new ones, listmap
                    // becomes 30, and the range starts at 30 - 10 = 20 with a count of 10.
                    Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - morelistmap.size(), morelistmap.size());
                } catch (JsonSyntaxException | NullPointerException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // Masks here are 0x64 for the first byte and 125 for the chain, so its literals decode
            // correctly only with this callback.
            public static String decode(String message) {
                try {
                    byte[] bytesrc = new byte[message.length() / 2];
                    char[] temp = message.toCharArray();
                    for (int i = 0; i < bytesrc.length; i++) {
                        bytesrc[i] = (byte) (("".indexOf(temp[i * 2]) << 4) | "".indexOf(temp[i * 2 + 1]));
                    }
                    byte after = (byte) 125;
                    bytesrc[0] = (byte) (bytesrc[0] ^ 0x64);
                    for (int i = 1; i < bytesrc.length; i++) {
                        bytesrc[i] = (byte) (bytesrc[i] ^ bytesrc[i - 1] ^ after);
                    }
                    return new String(bytesrc, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public final void onError() {
                // Rolls back the page increment so the next load-more asks for the same page
                // again.
                ye = ye - 1;
                binding.srl.finishLoadMore(false);
            }
        });
    }
}
