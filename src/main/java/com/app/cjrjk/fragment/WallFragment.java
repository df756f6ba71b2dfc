/*
 * Shows a grid of wall entries that it fetches page by page over HTTP, driven by the refresh
 * layout's pull-to-refresh and load-more gestures. A refresh resets the offset ye to zero,
 * replaces listmap with the first page and installs a new HcWallAdapter. Load-more advances ye by
 * 30, appends the next page to listmap and tells the existing adapter which range was inserted.
 * The flag is picks the grid width on refresh and selects which callback, each with its own key
 * decoder, parses the reply. Every request URL joins decoded segments around keyword and ye.
 */
package com.app.cjrjk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.HcWallAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentWallBinding;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import http.HttpRequest;
import listener.ItemClickHandler;
import util.HttpCallback;

public class WallFragment extends BaseFragment<FragmentWallBinding> {

    /**
     * Goes into every request URL between decoded segments; it is null when the fragment is built
     * through the no-argument constructor.
     */
    private String keyword;
    /**
     * Chooses the callback set and, on refresh, the grid width: two columns when true, three when
     * false.
     */
    private boolean is;

    /**
     * Scratch holder for the parsed reply; each callback overwrites it first with the whole reply
     * and then with its nested object.
     */
    private HashMap<String, Object> map = new HashMap<>();
    /**
     * Rows shown by the grid; replaced by a new list on each successful refresh and extended in
     * place by load-more.
     */
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Last page fetched by load-more, kept so its size gives the start and count for
     * notifyItemRangeInserted.
     */
    private ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();
    /**
     * Offset of the requested page, stepping by 30: 0 after a refresh, 30 after the first
     * load-more, 60 after the second.
     */
    private int ye = 0;

    /**
     * Android recreates fragments through a public no-argument constructor; nothing here saves
     * keyword or is, so such an instance starts with a null keyword and is false.
     */
    public WallFragment() {
        this(null, false);
    }

    public WallFragment(String keyword, boolean is) {
        this.keyword = keyword;
        this.is = is;
    }

    @Override
    public void lazyLoad() {
        // Starting a refresh runs the OnRefreshListener set in onInitView, which loads the first
        // page, so that listener must already be in place.
        binding.srl.autoRefresh();
    }

    /**
     * Only wires the two gestures of the refresh layout; nothing is fetched until a refresh
     * starts, for example from lazyLoad.
     */
    @Override
    public void onInitView(Bundle savedInstanceState, FragmentWallBinding wallBinding, FragmentActivity activity) {
        // A cache this large keeps item views that scroll off screen instead of rebinding them,
        // trading memory for smoother scrolling back.
        wallBinding.rv.setItemViewCacheSize(9999);
        wallBinding.srl.setOnRefreshListener(layout -> {
            // A refresh always restarts from the first page.
            ye = 0;
            if (is) {
                HttpRequest request = new HttpRequest();
                // Both refresh branches build this same URL; they differ only in how the reply is
                // parsed and laid out.
                request.url = stringDecrypt("", 23) + keyword + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                // Each anonymous HttpCallback declares its own static decodeKey, so the
                // unqualified decodeKey calls inside it resolve to that callback's constants.
                request.build().enqueue(new HttpCallback(1) {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void onSuccess(int id, Object o) {
                                try {
                                    // The reply is parsed in three stages: the whole reply as a
                                    // map, then the object under one decoded key as a map, then
                                    // the array under another decoded key as the row list. Each
                                    // toJson/fromJson round trip turns Gson's untyped nested
                                    // values into typed collections.
                                    map = new Gson().fromJson((String) o, new MapTypeToken().getType());
                                    map = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new MapTypeToken().getType());
                                    // listmap now refers to a new list; the adapter built below
                                    // holds it, and later load-more calls append to it.
                                    listmap = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new ListMapTypeToken().getType());
                                    // Animates the changes that the new layout manager and adapter
                                    // cause in the grid.
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    BaseAdapter waifu2Adapter = new HcWallAdapter(listmap);
                                    waifu2Adapter.setOnItemClickListener(new ItemClickHandler(0));
                                    // Two columns in this branch.
                                    wallBinding.rv.setLayoutManager(new GridLayoutManager(context, 2));
                                    wallBinding.rv.setAdapter(waifu2Adapter);
                                    // Ends the refresh animation as a success; the catch ends it
                                    // as a failure, so the indicator does not keep spinning after
                                    // a parse error.
                                    wallBinding.srl.finishRefresh(true);
                                } catch (JsonSyntaxException | NullPointerException e){
                                    e.printStackTrace();
                                    wallBinding.srl.finishRefresh(false);
                                }
                            }

                            // Decodes a field name of the response
                            public static String decodeKey(String s) {
                                // Uses the same pair-to-byte and XOR-chain scheme as
                                // stringDecrypt, with this callback's own seed 0x56 and key 66.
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
                                    // Worked example with key 66 (0x42): stored bytes 0x10 and
                                    // 0x20 become 0x10^0x56 = 0x46, then 0x46^0x20^0x42 = 0x24.
                                    byte current = (byte) (data[0] ^ 0x56);
                                    data[0] = current;
                                    for (int i = 1; i < len; i++) {
                                        current = (byte) (current ^ data[i] ^ key);
                                        data[i] = current;
                                    }
                                    return new String(data, "");
                                } catch (Exception e) {
                                    // Any exception, such as a short input or a failed charset
                                    // lookup, is printed and becomes an empty result.
                                    e.printStackTrace();
                                    return "";
                                }
                            }

                            @Override
                            public void onError() {
                                // A network failure only ends the refresh as failed; the rows and
                                // adapter already shown stay in place.
                                wallBinding.srl.finishRefresh(false);
                            }
                        });
            } else {
                // Sends the same request as the two-column branch; only the parsing constants and
                // the grid width differ.
                HttpRequest request = new HttpRequest();
                request.url = stringDecrypt("", 23) + keyword + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.build().enqueue(new HttpCallback(1) {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void onSuccess(int id, Object o) {
                                try {
                                    map = new Gson().fromJson((String) o, new MapTypeToken().getType());
                                    // Same nested lookup as the two-column callback, using keys
                                    // from this callback's decodeKey.
                                    map = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new MapTypeToken().getType());
                                    listmap = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new ListMapTypeToken().getType());
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    BaseAdapter waifu1Adapter = new HcWallAdapter(listmap);
                                    waifu1Adapter.setOnItemClickListener(new ItemClickHandler(0));
                                    // Three columns when is is false.
                                    wallBinding.rv.setLayoutManager(new GridLayoutManager(context, 3));
                                    wallBinding.rv.setAdapter(waifu1Adapter);
                                    wallBinding.srl.finishRefresh(true);
                                } catch (JsonSyntaxException | NullPointerException e){
                                    e.printStackTrace();
                                    wallBinding.srl.finishRefresh(false);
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
                                    // Seed 0x7d and key 90 set this decoder apart from the others.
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
                            public void onError() {
                                // As in the other refresh callback, a failure leaves the shown
                                // rows untouched.
                                wallBinding.srl.finishRefresh(false);
                            }
                        });
            }
        });
        // Load-more never resets ye; it fetches the page after the last one requested and grows
        // listmap in place.
        wallBinding.srl.setOnLoadMoreListener(layout -> {
            if (is) {
                // Advancing before the request makes the URL carry the next offset; onError undoes
                // the step so that a retry asks for the same page.
                ye += 30;
                HttpRequest request = new HttpRequest();
                // Same URL pattern as the refresh, now with the advanced offset.
                request.url = stringDecrypt("", 23) + keyword + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.build().enqueue(new HttpCallback(1) {
                            @Override
                            public void onSuccess(int id, Object o) {
                                try {
                                    map = new Gson().fromJson((String) o, new MapTypeToken().getType());
                                    map = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new MapTypeToken().getType());
                                    // The page goes into listmap1 instead of listmap so that its
                                    // size is known for the range notification.
                                    listmap1 = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new ListMapTypeToken().getType());
                                    // Grows the same list object that the last refresh handed to
                                    // HcWallAdapter.
                                    listmap.addAll(listmap1);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    // The range starts at the old size: with 30 rows and a 30-row
                                    // page, listmap grows to 60 and rows 30 to 59 are announced.
                                    // If no adapter was ever set, requireNonNull throws a
                                    // NullPointerException that the catch reports as a failed
                                    // load.
                                    Objects.requireNonNull(wallBinding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - listmap1.size(), listmap1.size());
                                    wallBinding.srl.finishLoadMore(true);
                                } catch (JsonSyntaxException | NullPointerException e){
                                    // After a parse failure ye keeps its advanced value; only
                                    // onError steps it back.
                                    e.printStackTrace();
                                    wallBinding.srl.finishLoadMore(false);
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
                                    // Seed 0x45 and key 74 for this load-more callback.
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
                            public void onError() {
                                // Undoes the advance made before the request, for example 30 back
                                // to 0, so the next load-more retries this offset.
                                ye -= 30;
                                wallBinding.srl.finishLoadMore(false);
                            }
                        });
            } else {
                // Same step of 30 as the two-column branch, so both branches use a fixed page
                // size.
                ye += 30;
                HttpRequest request = new HttpRequest();
                request.url = stringDecrypt("", 23) + keyword + stringDecrypt("", 23) + ye + stringDecrypt("", 23);
                request.build().enqueue(new HttpCallback(1) {
                            @Override
                            public void onSuccess(int id, Object o) {
                                try {
                                    map = new Gson().fromJson((String) o, new MapTypeToken().getType());
                                    map = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new MapTypeToken().getType());
                                    // Reads the page with this callback's keys, then appends it
                                    // just as the two-column branch does.
                                    listmap1 = new Gson().fromJson(new Gson().toJson(map.get(decodeKey(""))), new ListMapTypeToken().getType());
                                    listmap.addAll(listmap1);
                                    TransitionManager.beginDelayedTransition(wallBinding.rv, new AutoTransition());
                                    // Same range arithmetic as above: the insertion starts where
                                    // listmap ended before addAll.
                                    Objects.requireNonNull(wallBinding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - listmap1.size(), listmap1.size());
                                    wallBinding.srl.finishLoadMore(true);
                                } catch (JsonSyntaxException | NullPointerException e){
                                    e.printStackTrace();
                                    wallBinding.srl.finishLoadMore(false);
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
                                    // Seed 0x30 and key 36 for this decoder.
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
                            public void onError() {
                                // Rolls ye back by one page, matching the advance made before the
                                // request.
                                ye -= 30;
                                wallBinding.srl.finishLoadMore(false);
                            }
                        });
            }
        });
    }

    /**
     * Decodes a stored string: the first byte is XORed with 0x6e, and each later byte with the
     * previous decoded byte and key1 ^ 0x4f. The bytes are read back as text in the charset named
     * in the call.
     */
    public static String stringDecrypt(String encryptedData, int key1) {
        try {
            // Turn each character pair into one byte through the lookup alphabet
            int len = encryptedData.length() / 2;
            char[] chars = encryptedData.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                // The first character of a pair gives the high four bits and the second the low
                // four; an odd trailing character is ignored because len rounds down.
                int high = "".indexOf(chars[pos]) << 4;
                data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }

            // Every call here passes key1 = 23 (0x17), which gives combinedKey 0x17 ^ 0x4f = 0x58.
            byte combinedKey = (byte) (key1 ^ 0x4f);

            // Initial byte processing
            byte current = (byte) (data[0] ^ 0x6e);
            data[0] = current;

            // XOR chain detransformation
            for (int i = 1; i < len; i++) {
                // Each output feeds the next step, so changing one stored byte changes every
                // decoded byte after it.
                current = (byte) (current ^ data[i] ^ combinedKey);
                data[i] = current;
            }

            return new String(data, "");
        } catch (Exception e) {
            // Any failure, whether from reading data[0] of an input under two characters or from
            // the charset lookup, is printed and returns an empty string, so that URL segment is
            // left out.
            e.printStackTrace();
            return "";
        }
    }

}
