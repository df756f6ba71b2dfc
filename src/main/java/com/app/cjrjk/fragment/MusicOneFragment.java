/*
 * Searches a remote service for tracks matching a keyword, lists them with pull-to-refresh and
 * load-more paging, and plays a chosen track in a bottom sheet. A refresh resets page to 0,
 * replaces listmap and installs a new adapter. Load-more advances page, appends to that same list
 * and notifies the existing adapter, so a refresh has to run first. Tapping a row calls playMusic,
 * which fetches the track's details, opens the dialog and hands the returned source to the shared
 * MediaPlayer. Once posted, the handler and runnable pair copies the playback position into the
 * dialog's slider every second, and onDestroyView stops that loop and frees the player.
 */
package com.app.cjrjk.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.R;
import com.app.cjrjk.adapter.MusicOneAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.DialogMusicPlayBinding;
import com.app.cjrjk.databinding.FragmentMusicOneBinding;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.Slider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import util.HttpCallback;
import utils.Utils;
import http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import listeners.PlayDialogDismissListener;
import listeners.PlayDialogShowListener;
import listeners.PlayerCompletionListener;
import listeners.PlayerPreparedListener;
import ui.DialogClickListener;

public class MusicOneFragment extends BaseFragment<FragmentMusicOneBinding> {
    /**
     * Set by the constructor or by refresh, and concatenated into the list request URL and into a
     * header of the play request.
     */
    private String keyword;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * delegates with a null keyword.
     */
    public MusicOneFragment() {
        this(null);
    }

    public MusicOneFragment(String keyword) {
        super();
        this.keyword = keyword;
    }

    /**
     * The rows shown in the list. Refresh replaces this object, and load-more appends to the
     * object the current adapter was built with.
     */
    ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Holds only the latest page, which load-more needs to work out the inserted range.
     */
    private ArrayList<HashMap<String, Object>> morelistmap = new ArrayList<>();
    /**
     * Zero-based page index sent with each list request.
     */
    private int page = 0;
    /**
     * Public so other classes can stop the runnable from overwriting the slider. While it is
     * false, the position is still read but not applied.
     */
    public boolean syncSeekBar = true;
    /**
     * Bound to the looper of the thread that creates the fragment, so the runnable runs on that
     * thread.
     */
    public Handler handler = new Handler(Looper.myLooper());
    /**
     * Reposts itself every 1000 ms whether or not the player is playing. The loop therefore runs
     * until removeCallbacks in onDestroyView, and the slider receives values in milliseconds.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public final void run() {
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (syncSeekBar) {
                    seekBar.setValue(currentPosition);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };
    public Slider seekBar;
    public MediaPlayer mediaPlayer;

    /**
     * Wraps the count in a Date measured from the epoch and formats it with the pattern returned
     * by stringDecrypt. For example, 65000 is the moment 65 seconds after the epoch.
     */
    public final String formatTime(int millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat format = new SimpleDateFormat(stringDecrypt("", 45));
        return format.format(date);
    }

    // Decodes a hex string whose bytes are XOR-chained with a key derived from the given value.
    public static String stringDecrypt(String s, int i) {
        try {
            // Two hex characters make one byte, so an odd trailing character is ignored.
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                // The high nibble is the first character's position in the lookup string shifted
                // left by four, and the second character's position is ORed in as the low nibble.
                int high = "".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }
            // Only the low eight bits of i ^ 0x51 are kept. Every caller in this class passes 45.
            byte key = (byte) (i ^ 0x51);
            byte prev = (byte) (bytes[0] ^ 0x65);
            bytes[0] = prev;
            // Each output byte is the previous output XORed with the current input and the key, so
            // the bytes must be processed in order.
            for (int index = 1; index < length; index++) {
                prev = (byte) (prev ^ bytes[index] ^ key);
                bytes[index] = prev;
            }
            // An unknown charset name throws, and the catch below turns that into an empty result.
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onInitView(Bundle savedInstanceState, FragmentMusicOneBinding binding, FragmentActivity requireActivity) {
        // Keeps item views instead of recycling them. Load-more later sets this to the total row
        // count.
        binding.rv.setItemViewCacheSize(9999);
        // One player serves the whole view lifetime: playMusic resets it for each track, and
        // onDestroyView releases it.
        mediaPlayer = new MediaPlayer();
        binding.srl.setOnRefreshListener(refreshLayout -> {
            // A refresh always starts again from the first page.
            page = 0;
            HttpRequest request = new HttpRequest();
            request.url = stringDecrypt("", 45) + page + stringDecrypt("", 45) + keyword + stringDecrypt("", 45);
            request.build().enqueue(new HttpCallback(1) {
                @Override
                public void onError() {
                    // The binding's root is the refresh layout, and finishing with false stops its
                    // spinner as a failure.
                    binding.getRoot().finishRefresh(false);
                }

                @Override
                public void onSuccess(int id, Object object) {
                    try {
                        HashMap<String, Object> restMap = new Gson().fromJson((String) object, new MapTypeToken().getType());
                        // The list under one key is serialized back to JSON and parsed again so it
                        // comes out as a typed list of maps. This assigns a new object, which is
                        // why a new adapter is built below.
                        listmap = new Gson().fromJson(new Gson().toJson(restMap.get(decode(""))), new ListMapTypeToken().getType());
                        TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                        var adapter = new MusicOneAdapter(listmap);
                        // The row is looked up in listmap at click time, so rows appended later
                        // are found by their position too.
                        adapter.setOnItemClickListener((view, item, position) -> playMusic(listmap.get(position)));
                        binding.rv.setAdapter(adapter);
                        binding.getRoot().finishRefresh(true);
                    } catch (JsonSyntaxException | NullPointerException e) {
                        e.printStackTrace();
                        binding.getRoot().finishRefresh(false);
                    }
                }

                // Decodes a hex string whose bytes are XOR-chained with a fixed key.
                public static String decode(String s) {
                    try {
                        int length = s.length() / 2;
                        char[] chars = s.toCharArray();
                        byte[] bytes = new byte[length];
                        for (int index = 0; index < length; index++) {
                            int pos = index * 2;
                            int high = "".indexOf(chars[pos]) << 4;
                            bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
                        }
                        // Same steps as stringDecrypt except that the key here is fixed rather
                        // than derived from an argument.
                        byte key = (byte) 55;
                        byte prev = (byte) (bytes[0] ^ 0x65);
                        bytes[0] = prev;
                        for (int index = 1; index < length; index++) {
                            prev = (byte) (prev ^ bytes[index] ^ key);
                            bytes[index] = prev;
                        }
                        return new String(bytes, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            });
        });
        binding.srl.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request, and onError rolls it back so a retry asks
            // for the same page.
            page++;
            HttpRequest request = new HttpRequest();
            request.url = stringDecrypt("", 45) + page + stringDecrypt("", 45) + keyword + stringDecrypt("", 45);
            request.build().enqueue(new HttpCallback(1) {
                @Override
                public void onError() {
                    page--;
                    binding.getRoot().finishLoadMore(false);
                }

                @Override
                public void onSuccess(int id, Object object) {
                    try {
                        HashMap<String, Object> restMap = new Gson().fromJson((String) object, new MapTypeToken().getType());
                        morelistmap = new Gson().fromJson(new Gson().toJson(restMap.get(decode())), new ListMapTypeToken().getType());
                        // The inserted range starts at the old size. For example, 20 rows plus a
                        // 10-row page gives notifyItemRangeInserted(20, 10).
                        listmap.addAll(morelistmap);
                        binding.rv.setItemViewCacheSize(listmap.size());
                        // If no adapter was set because no refresh has succeeded yet,
                        // requireNonNull throws and the catch below reports the load as failed.
                        Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - morelistmap.size(), morelistmap.size());
                        binding.getRoot().finishLoadMore(true);
                    } catch (JsonSyntaxException | NullPointerException e) {
                        e.printStackTrace();
                        binding.getRoot().finishLoadMore(false);
                    }
                }

                // Decodes a fixed 7-byte hex string whose bytes are XOR-chained with a fixed key.
                public static String decode() {
                    try {
                        // Reads exactly 7 bytes from 14 characters. A shorter source throws an
                        // index error, which the catch turns into an empty result.
                        char[] chars = "".toCharArray();
                        byte[] bytes = new byte[7];
                        for (int index = 0; index < 7; index++) {
                            int pos = index * 2;
                            int high = "".indexOf(chars[pos]) << 4;
                            bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
                        }
                        byte key = (byte) 101;
                        // Uses a different first-byte mask and key from the other decoders.
                        byte prev = (byte) (bytes[0] ^ 0x54);
                        bytes[0] = prev;
                        for (int index = 1; index < 7; index++) {
                            prev = (byte) (prev ^ bytes[index] ^ key);
                            bytes[index] = prev;
                        }
                        return new String(bytes, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            });
        });
    }

    @Override
    public void lazyLoad() {
        // autoRefresh fires the refresh listener, so the first visible load requests page 0.
        binding.srl.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop is stopped before the release because the runnable calls isPlaying on the
        // player.
        handler.removeCallbacks(runnable);
        mediaPlayer.release();
    }

    final void playMusic(HashMap<String, Object> object) {
        // Both callbacks dismiss this loading indicator, so it closes on success and on failure.
        Utils.showLoading(context);
        HttpRequest request = new HttpRequest();
        // The URL wraps a field read from the clicked row between fixed segments.
        request.url = stringDecrypt("", 45) + object.get(stringDecrypt("", 45)) + stringDecrypt("", 45);
        // Sends WebView's default user agent. The next header combines a fixed prefix with the
        // keyword.
        request.addHeader(stringDecrypt("", 45), WebSettings.getDefaultUserAgent(context));
        request.addHeader(stringDecrypt("", 45), stringDecrypt("", 45) + keyword);
        request.build().enqueue(new HttpCallback(1) {
            @Override
            public void onError() {
                Utils.loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int id, Object response) {
                // Dismissed before parsing so the indicator closes even if the response is bad.
                Utils.loadingDialog.dismiss();
                BottomSheetDialog dialog;
                DialogMusicPlayBinding dialogBinding;
                try {
                    HashMap<String, Object> restMap = new Gson().fromJson((String) response, new MapTypeToken().getType());
                    dialogBinding = DialogMusicPlayBinding.inflate(LayoutInflater.from(context));
                    dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
                    dialog.setContentView(dialogBinding.getRoot());
                    // The show and dismiss listeners receive the fragment, giving them access to
                    // its player, handler and seekBar.
                    dialog.setOnShowListener(new PlayDialogShowListener(MusicOneFragment.this, dialog, dialogBinding));
                    dialog.setOnDismissListener(new PlayDialogDismissListener(MusicOneFragment.this));
                    dialog.show();
                    dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog_Animation);
                    Utils.setCorners(context, dialogBinding.getRoot(), 24, 24, 0, 0);
                    dialogBinding.title.setText(String.valueOf(object.get(decode(""))));
                    dialogBinding.subTitle.setText(String.valueOf(object.get(decode(""))));
                    // Points the runnable at this dialog's slider, and each new track replaces it.
                    seekBar = dialogBinding.seekbar;
                    try {
                        // Reset returns the shared player to its idle state so setDataSource
                        // accepts a new source even while a previous track is loaded or playing.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(String.valueOf(restMap.get(decode(""))));
                        // prepareAsync returns at once, and the prepared listener is told when
                        // preparation finishes.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(MusicOneFragment.this));
                        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(dialog));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A data source that cannot be opened closes the dialog that was just
                        // shown.
                        dialog.dismiss();
                    }
                    dialogBinding.button1.setOnClickListener(new DialogClickListener(dialog));
                } catch (JsonSyntaxException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Decodes a hex string whose bytes are XOR-chained with a fixed key.
            public static String decode(String s) {
                try {
                    int length = s.length() / 2;
                    char[] chars = s.toCharArray();
                    byte[] bytes = new byte[length];
                    for (int index = 0; index < length; index++) {
                        int pos = index * 2;
                        int high = "".indexOf(chars[pos]) << 4;
                        bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
                    }
                    // Same steps as the other decoders with its own fixed key and first-byte mask.
                    byte key = (byte) 60;
                    byte prev = (byte) (bytes[0] ^ 0x1d);
                    bytes[0] = prev;
                    for (int index = 1; index < length; index++) {
                        prev = (byte) (prev ^ bytes[index] ^ key);
                        bytes[index] = prev;
                    }
                    return new String(bytes, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
    }

    /**
     * Changing the keyword triggers a full refresh, which resets page to 0 and replaces the list.
     */
    public void refresh(String keyword) {
        this.keyword = keyword;
        binding.srl.autoRefresh();
    }

}
