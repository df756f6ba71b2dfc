/*
 * Shows a paged list of app entries for a search keyword in a pull-to-refresh RecyclerView, loaded
 * as JSON over HTTP. A refresh resets the offset, replaces the list and installs a new adapter.
 * Each load-more raises the offset by 20 and appends rows to that list in place, so it needs an
 * adapter set by an earlier successful refresh. URL parts come from stringDecrypt and each
 * response's list key from a getKey helper in its callback. A MediaPlayer is created in onInitView
 * and released in onDestroyView, and a runnable can copy its position onto a slider once a second.
 */
package com.app.cjrjk.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.HlxAppAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentMusicTwoBinding;
import com.google.android.material.slider.Slider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import util.HttpCallback;

public class HlxAppFragment extends BaseFragment<FragmentMusicTwoBinding> {

    /**
     * Rows currently shown: a refresh replaces this list and hands it to the new adapter, and
     * load-more appends to it in place.
     */
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Holds the last page from load-more; its size gives the range to announce as inserted.
     */
    private ArrayList<HashMap<String, Object>> morelistmap = new ArrayList<>();
    /**
     * Appended to every request URL; with the no-argument constructor it is null, which string
     * concatenation turns into the text null.
     */
    private String keyword;

    /**
     * Paging offset: set to 0 by a refresh, raised by 20 before each load-more request, and
     * lowered by 20 when that request fails at the HTTP level.
     */
    private int ye = 0;
    /**
     * The polling runnable writes the player position to the slider only while this is true.
     */
    private boolean syncSeekBar = true;
    private MediaPlayer mediaPlayer;
    private Slider seekBar;

    public HlxAppFragment() {
        this(null);
    }

    public HlxAppFragment(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void lazyLoad() {
        // Starts a refresh on the layout, so the first page loads through the refresh listener set
        // in onInitView.
        binding.srl.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onInitView having created the player.
        mediaPlayer.release();
    }

    /**
     * Builds a new formatter on each call and reads the milliseconds as an instant since the
     * epoch, so the text also depends on the default time zone.
     */
    private String formatTime(int milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat(stringDecrypt("", 28));
        return sdf.format(date);
    }

    @Override
    public void onInitView(Bundle savedInstance, FragmentMusicTwoBinding binding, FragmentActivity activity) {
        // A large cache keeps rows instead of recycling them; load-more later sets it to the list
        // length.
        binding.rv.setItemViewCacheSize(9999);
        mediaPlayer = new MediaPlayer();
        binding.srl.setOnRefreshListener(v -> {
            // Reset so the next load-more asks again from offset 20.
            ye = 0;
            http.HttpRequest request = new http.HttpRequest();
            request.url = stringDecrypt("", 28) + keyword;
            request.build().enqueue(new HttpCallback(1) {
                @Override
                public void onSuccess(int id, Object o) {
                    String s = (String) o;
                    try {
                        // Parse the body as a map, then serialize the value under getKey back to
                        // JSON and parse it again as a list of maps, because the first parse
                        // leaves that value untyped.
                        HashMap<String, Object> map = new com.google.gson.Gson().fromJson(s, new MapTypeToken().getType());
                        listmap = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(map.get(getKey())), new ListMapTypeToken().getType());
                        TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                        BaseAdapter adapter = new HlxAppAdapter(listmap);
                        adapter.setOnItemClickListener(new listener.ItemClickHandler(1));
                        binding.rv.setAdapter(adapter);
                        // Ends the refresh as successful; a parse error or null value goes to the
                        // catch, which ends it as failed.
                        binding.getRoot().finishRefresh(true);
                    } catch (com.google.gson.JsonSyntaxException | NullPointerException e) {
                        e.printStackTrace();
                        binding.getRoot().finishRefresh(false);
                    }
                }

                // Decodes the obfuscated map key of the response
                public static String getKey() {
                    // Turns 16 characters into 8 bytes, one byte per pair as high and low nibble,
                    // then chains an XOR: byte 0 is XORed with 0x48, and each later byte with the
                    // previous result and 73. Any exception yields an empty key.
                    try {
                        char[] chars = "".toCharArray();
                        byte[] bytes = new byte[8];
                        for (int i = 0; i < 8; i++) {
                            int pos = i * 2;
                            bytes[i] = (byte) (("".indexOf(chars[pos]) << 4) | "".indexOf(chars[pos + 1]));
                        }
                        byte last = (byte) (0x48 ^ bytes[0]);
                        bytes[0] = last;
                        for (int i = 1; i < 8; i++) {
                            // Each output needs the one before it, so the order matters: a
                            // previous result 0x58 and input 0x20 give 0x58 ^ 0x20 ^ 0x49 = 0x31.
                            last = (byte) (last ^ bytes[i] ^ 73);
                            bytes[i] = last;
                        }
                        return new String(bytes, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }

                @Override
                public void onError() {
                    // HTTP failure ends the refresh as failed; the rows already shown stay, but
                    // the offset was already reset to 0.
                    binding.getRoot().finishRefresh(false);
                }
            });
        });
        binding.srl.setOnLoadMoreListener(refreshLayout -> {
            // Raised before the URL is built, so with 20 rows loaded the request starts at offset
            // 20.
            ye += 20;
            http.HttpRequest request = new http.HttpRequest();
            request.url = stringDecrypt("", 28) + ye + stringDecrypt("", 28) + keyword;
            request.build().enqueue(new HttpCallback(1) {
                @Override
                public void onSuccess(int id, Object o) {
                    String s = (String) o;
                    try {
                        HashMap<String, Object> map = new com.google.gson.Gson().fromJson(s, new MapTypeToken().getType());
                        // A missing key serializes to null and parses back as a null list, so
                        // addAll throws a NullPointerException that the catch turns into a failed
                        // load-more.
                        morelistmap = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(map.get(getKey())), new ListMapTypeToken().getType());
                        listmap.addAll(morelistmap);
                        binding.rv.setItemViewCacheSize(listmap.size());
                        // Announces only the appended rows: 20 rows plus a page of 20 gives size
                        // 40, so the insert starts at 40 - 20 = 20 with count 20. With no adapter,
                        // requireNonNull throws and the catch handles it.
                        Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - morelistmap.size(), morelistmap.size());
                        binding.getRoot().finishLoadMore(true);
                    } catch (com.google.gson.JsonSyntaxException | NullPointerException e) {
                        e.printStackTrace();
                        binding.getRoot().finishLoadMore(false);
                    }
                }

                // Decodes the obfuscated map key of the response
                public static String getKey() {
                    try {
                        char[] chars = "".toCharArray();
                        byte[] bytes = new byte[8];
                        for (int i = 0; i < 8; i++) {
                            int pos = i * 2;
                            bytes[i] = (byte) (("".indexOf(chars[pos]) << 4) | "".indexOf(chars[pos + 1]));
                        }
                        // Same scheme as the refresh key, but with 0x4f as the first mask and 98
                        // as the chained constant.
                        byte last = (byte) (0x4f ^ bytes[0]);
                        bytes[0] = last;
                        for (int i = 1; i < 8; i++) {
                            last = (byte) (last ^ bytes[i] ^ 98);
                            bytes[i] = last;
                        }
                        return new String(bytes, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }

                @Override
                public void onError() {
                    // Undo the increment so the next load-more asks for the same offset.
                    ye -= 20;
                    binding.getRoot().finishLoadMore(false);
                }
            });
        });
    }

    /**
     * Once posted, runs every 1000 ms: it copies the position in milliseconds to the slider only
     * while playing with syncing on, and reposts itself either way until removed from the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (syncSeekBar) seekBar.setValue(currentPosition);
            }
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Bound to the looper of the thread that builds the fragment; the runnable reads this field
     * only when it runs, so the later declaration does not matter.
     */
    private Handler handler = new Handler(Looper.myLooper());

    // Decodes an obfuscated string with a rolling XOR over its hex-like pairs
    public static String stringDecrypt(String str, int length) {
        String result;
        try {
            // Characters are read in pairs, so an odd trailing character is dropped.
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                bytes[i] = (byte) (("".indexOf(chars[pos]) << 4) | "".indexOf(chars[pos + 1]));
            }
            // The caller's number picks the chained mask: 28 gives 0x1c ^ 0x6e = 0x72, XORed into
            // every byte after the first along with the previous result.
            int decodeKey = length ^ 0x6e;
            byte last = (byte) (0x25 ^ bytes[0]);
            bytes[0] = last;
            for (int i = 1; i < len; i++) {
                last = (byte) (last ^ bytes[i] ^ decodeKey);
                bytes[i] = last;
            }
            result = new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

}
