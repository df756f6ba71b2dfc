/*
 * Shows a paged list of music results for a keyword in a RecyclerView, fetched over HTTP and
 * parsed by Gson into a list of string-keyed maps. lazyLoad starts the refresh layout, whose
 * refresh listener loads page 1 and installs a new adapter on listmap. The load-more listener
 * requests the next page and appends it to that same list. A MediaPlayer made in onInitView sits
 * in public fields next to the Slider and tracking flag, where the item click listener, which is
 * given this fragment, can reach them. A Runnable copies the playback position into the Slider
 * once per second.
 */
package com.app.cjrjk.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.MusicTwoAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentMusicTwoBinding;
import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import http.HttpRequest;
import listener.MusicItemClickListener;
import util.HttpCallback;

public class MusicTwoFragment extends BaseFragment<FragmentMusicTwoBinding> {
    /**
     * Sent as the last parameter of every request; it is null when the fragment is built with the
     * no-argument constructor.
     */
    private String keyword;
    /**
     * The adapter is built on this exact list instance, so load-more appends to it and then
     * reports the inserted range. A refresh replaces both the list and the adapter.
     */
    ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Holds only the most recent page; its size gives the start and count of the inserted range.
     */
    private ArrayList<HashMap<String, Object>> morelistmap = new ArrayList<>();
    /**
     * One-based page index. It is incremented before a load-more request and decremented on error,
     * so a retry asks for the same page again.
     */
    private int page = 1;
    public MediaPlayer mediaPlayer;
    public Slider seekBar;
    /**
     * When false, the poller leaves the slider value untouched.
     */
    public boolean tracking = true;
    /**
     * Bound to the looper of the thread that creates the fragment, so the runnable runs on that
     * thread.
     */
    public Handler handler = new Handler(Looper.myLooper());
    //每秒同步一次播放进度到进度条
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // getCurrentPosition is in milliseconds, so the Slider's range must be in milliseconds
            // too.
            if (mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (tracking) {
                    seekBar.setValue(position);
                }
            }
            // Reschedules itself whether or not playback is running. It only stops when
            // onDestroyView removes it.
            handler.postDelayed(this, 1000L);
        }
    };


    public MusicTwoFragment() {
        // Android recreates fragments through the no-argument constructor, and in that case
        // keyword is null.
        this(null);
    }

    public MusicTwoFragment(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void lazyLoad() {
        // Triggers the refresh listener registered in onInitView, so the first page always goes
        // through loadFirstPage.
        binding.srl.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks are removed before release so the poller cannot call isPlaying on a released
        // player.
        handler.removeCallbacks(runnable);
        mediaPlayer.release();
    }


    @Override
    public void onInitView(Bundle savedInstanceState, FragmentMusicTwoBinding binding, FragmentActivity activity) {
        // A very large cache keeps item views from being recycled. It is later resized to the list
        // size after each appended page.
        binding.rv.setItemViewCacheSize(9999);


        // One player per view. It is released in onDestroyView.
        mediaPlayer = new MediaPlayer();

        binding.srl.setOnRefreshListener(refreshLayout -> loadFirstPage(binding, refreshLayout));

        binding.srl.setOnLoadMoreListener(refreshlayout -> {
            //加载更多
            page = page+1;
            HttpRequest request =  new HttpRequest();
            request.url = stringDecrypt("",50);
            request.addParam(stringDecrypt("",50),stringDecrypt("",50));
            request.addParam(stringDecrypt("",50),String.valueOf(page));
            request.addParam(stringDecrypt("",50),stringDecrypt("",50));
            request.addParam(stringDecrypt("",50),keyword);

            request.build().enqueue(new HttpCallback(1) {
                @Override
                public void onError() {
                    page = page-1;
                    binding.getRoot().finishLoadMore(false);
                }

                @Override
                public void onSuccess(int id, Object result) {
                    String strResult = (String) result;
                    try {
                        morelistmap = new Gson().fromJson(strResult, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
                        listmap.addAll(morelistmap);
                        binding.rv.setItemViewCacheSize(listmap.size());
                        // The start index is computed after addAll. For example, 10 rows plus a
                        // page of 10 gives a list of 20, so 10 rows are inserted at position 10.
                        // If no adapter is set yet, requireNonNull throws and the catch below
                        // reports the load as failed.
                        Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - morelistmap.size(), morelistmap.size());
                        binding.getRoot().finishLoadMore(true);
                    } catch (JsonSyntaxException | NullPointerException e) {
                        e.printStackTrace();
                        binding.getRoot().finishLoadMore(false);
                    }
                }
            });
        });
    }

    /**
     * The int is treated as milliseconds since the epoch. SimpleDateFormat applies the default
     * time zone, so any hour field in the pattern is shifted by the zone offset.
     */
    public final String formatTime(int time) {
        Date date = new Date(time);
        //currentposition为毫秒数
        SimpleDateFormat format = new SimpleDateFormat(stringDecrypt("",50));
        return format.format(date);
    }
    /**
     * Reads the input as pairs of characters and maps each one through indexOf into a high and low
     * nibble to form a byte. Byte 0 is XORed with a constant. Each later byte becomes the previous
     * output XOR the input byte XOR a byte derived from key, so every output byte depends on all
     * earlier ones.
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
            byte k = (byte) (key ^ 30);
            byte sum = (byte) (bytes[0] ^ 93);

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
    private void loadFirstPage(FragmentMusicTwoBinding binding, RefreshLayout layout) {
        // A refresh always restarts from page 1, whatever load-more has reached.
        page = 1;
        HttpRequest request =  new HttpRequest();
        request.url = stringDecrypt("",50);
        request.addParam(stringDecrypt("",50),stringDecrypt("",50));
        request.addParam(stringDecrypt("",50),String.valueOf(page));
        request.addParam(stringDecrypt("",50),stringDecrypt("",50));
        request.addParam(stringDecrypt("",50),keyword);
        request.build().enqueue(new HttpCallback(1) {
            @Override
            public void onError() {
                binding.getRoot().finishRefresh(false);
            }

            @Override
            public void onSuccess(int id, Object result) {
                String strResult = (String) result;
                try {
                    // Replaces the list reference, and a new adapter is built on it below, so
                    // later load-more appends go to this new list.
                    listmap = new Gson().fromJson(strResult, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
                    // Animates the RecyclerView change caused by swapping in the new adapter.
                    TransitionManager.beginDelayedTransition(binding.rv,new AutoTransition());
                    BaseAdapter adapter1 = new MusicTwoAdapter(listmap);
                    // The listener receives this fragment, which gives it access to the public
                    // player, slider and handler fields.
                    adapter1.setOnItemClickListener(new MusicItemClickListener(MusicTwoFragment.this));
                    binding.rv.setAdapter(adapter1);

                    binding.getRoot().finishRefresh(true);
                } catch (JsonSyntaxException | NullPointerException e) {
                    e.printStackTrace();
                    binding.getRoot().finishRefresh(false);
                }
            }
            // Same pairing and XOR-chain scheme as stringDecrypt, but with fixed constants in
            // place of a key parameter.
            public static String decryptText(String encryptedText) {
                try {
                    char[] cha = encryptedText.toCharArray();
                    byte[] bytes = new byte[cha.length / 2];
                    int i = 0;
                    while (i < bytes.length) {
                        int x1 = "".indexOf(cha[2*i]);
                        int x2 = "".indexOf(cha[2*i+1]);
                        bytes[i] = (byte)(x1 << 4 | x2);
                        i++;
                    }
                    byte key = (byte) 55;
                    byte sum = (byte)(bytes[0] ^ 9);
                    bytes[0] = sum;
                    i = 1;
                    while (i < bytes.length) {
                        sum = (byte)(sum ^ bytes[i]);
                        sum = (byte)(sum ^ key);
                        bytes[i] = sum;
                        i++;
                    }
                    return new String(bytes, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "";
                }
            }
        });
    }
}
