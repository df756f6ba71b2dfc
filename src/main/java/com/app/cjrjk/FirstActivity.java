/*
 * Shows a splash screen with a blocking loading dialog, fetches a remote configuration, decrypts
 * it with ConfigCipher and publishes its sections into static lists that other screens read, such
 * as lanzou in LanzouActivity. initActivity styles the system bars, opens the dialog and calls
 * makeHttpRequest with the first URL. The callback's loadConfig parses the body, fills the static
 * fields, binds the image, name and date views and starts a once-per-second timer whose task posts
 * a CountdownRunnable to the UI thread. A failed request or parse counts against tries and either
 * closes the task's activities or offers a source URL through xuan, which restarts the request.
 */
package com.app.cjrjk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivityFirstBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import callbacks.CountdownRunnable;
import callback.SearchTextClickListener;
import callback.SwitchButtonClickListener;
import crypto.ConfigCipher;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import util.HttpCallback;
import utils.Utils;

public class FirstActivity extends BaseActivity<ActivityFirstBinding> {
    /**
     * Decrypted configuration map; static so it outlives this activity, and replaced wholesale by
     * each successful loadConfig rather than merged.
     */
    public static HashMap<String, Object> config = new HashMap<>();
    /**
     * Sections copied out of config by loadConfig; each is reassigned from a Gson round trip, so
     * it holds whatever list the config carries, or null if that key is absent.
     */
    public static ArrayList<HashMap<String, Object>> inform = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> fourItem = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> shortvideo_api = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> atlas_api = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> lanzou = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> task = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> app_top = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> banner = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> homeTools = new ArrayList<>();
    public static ArrayList<String> hotTools = new ArrayList<>();
    /**
     * Seconds value read from the config; stays 5 if loading fails before the parseInt in
     * loadConfig succeeds.
     */
    public int duration = 5;
    /**
     * Runs timerTask; a TimerTask can be scheduled only once, so loadConfig must not reach its
     * schedule call twice on this instance.
     */
    public Timer timer = new Timer();
    /**
     * Candidate config sources, index-aligned with titles for the xuan chooser; initActivity
     * starts with urls[0].
     */
    private String[] urls = {stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1)};
    /**
     * Failure count at which the app closes instead of offering another source; with 1, the first
     * failure already reaches it.
     */
    private final int MAX_TRIES = 1;
    int tries = 0;
    TimerTask timerTask = new TimerTask() {
        @Override
        @SuppressLint("")
        public final void run() {
            // Runs on the timer thread each second, so the work is handed to the UI thread through
            // runOnUiThread with a CountdownRunnable bound to this activity.
            CountdownRunnable countdown = new CountdownRunnable(FirstActivity.this);
            runOnUiThread(countdown);
        }
    };
    /**
     * Created and shown by LoadingDialog before the first request; every outcome of the request
     * dismisses it.
     */
    AlertDialog loadDialog;
    /**
     * Labels for the xuan chooser, index-aligned with urls.
     */
    private String[] titles = {stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1), stringDecrypt("", 1)};

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Lays content under a transparent status bar, pushes materialbutton1 below it, and picks
        // dark status and navigation icons unless uiMode equals 33.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBarMarginTop(binding.materialbutton1);
        immersionBar.statusBarColor(android.R.color.transparent);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(getResources().getConfiguration().uiMode != 33);
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        immersionBar.init();
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
        // Must run before makeHttpRequest, because the callbacks dismiss loadDialog without a null
        // check.
        LoadingDialog(context);
        makeHttpRequest(urls[0]);
    }

    /**
     * Enqueues a request to url; HttpCallback delivers either onSuccess with the body or onError.
     * Called from initActivity and again from xuan's positive button, each time with a fresh
     * request.
     */
    public void makeHttpRequest(String url) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.build().enqueue(new HttpCallback(1) {
            @Override
            public final void onSuccess(int id, Object body) {
                // The body is cast to String here, outside loadConfig's try, so a body of another
                // type is not handled by its catch.
                String requestSet = (String) body;
                loadConfig(requestSet);
            }

            @Override
            public final void onError() {
                // Count the attempt, then either close every activity sharing the task's affinity
                // or drop the loading dialog and let the user pick a source.
                tries++;
                if (tries >= MAX_TRIES) {
                    // 请求错误
                    loadDialog.dismiss();
                    // 关闭当前任务中属于同一 affinity 的所有 Activity
                    finishAffinity();
                } else {
                    loadDialog.dismiss();
                    // 请求错误
                    xuan(tries);
                }
            }

            // Accepts two body shapes: if the body contains the marker key, the ciphertext sits
            // three maps deep and each level is re-serialised with toJson and parsed again as a
            // map; otherwise the whole trimmed body is the ciphertext. Either way
            // ConfigCipher.decrypt yields JSON that becomes config.
            public final void loadConfig(String requestSet) {
                // Dismissed first so the dialog closes even when parsing below fails.
                loadDialog.dismiss();
                try {
                    if (requestSet.contains(configKeyDecrypt(""))) {
                        HashMap<String, Object> response = new Gson().fromJson(requestSet, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(response.get(configKeyDecrypt(""))), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        HashMap<String, Object> data1 = new Gson().fromJson(new Gson().toJson(data.get(configKeyDecrypt(""))), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        HashMap<String, Object> decrypted = new Gson().fromJson(ConfigCipher.decrypt(String.valueOf(data1.get(configKeyDecrypt(""))), configKeyDecrypt(""), configKeyDecrypt("")), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        config = decrypted;
                    } else {
                        HashMap<String, Object> decrypted = new Gson().fromJson(ConfigCipher.decrypt(requestSet.trim(), configKeyDecrypt(""), configKeyDecrypt("")), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        config = decrypted;
                    }
                    // Each section is copied by serialising the config value back to JSON and
                    // parsing it with the list type, turning Gson's generic objects into lists of
                    // maps.
                    inform = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    fourItem = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    task = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    banner = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    app_top = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    lanzou = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    homeTools = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    atlas_api = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new ListTypeToken().getType());
                    shortvideo_api = new Gson().fromJson(new Gson().toJson(config.get(configKeyDecrypt(""))), new ListTypeToken().getType());
                    // Animates the layout changes caused by the binds below over 400 ms.
                    TransitionManager.beginDelayedTransition(binding.getRoot(), new AutoTransition().setDuration(400));
                    // Loads the configured image centre-cropped with a 300 ms cross-fade at
                    // immediate priority.
                    Glide.with(context).load(String.valueOf(config.get(configKeyDecrypt("")))).centerCrop().priority(Priority.IMMEDIATE).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(binding.image);
                    binding.image.setOnClickListener(new SwitchButtonClickListener(1, FirstActivity.this));
                    binding.name.setText(String.valueOf(config.get(configKeyDecrypt(""))));
                    binding.date.setText(String.valueOf(config.get(configKeyDecrypt(""))));
                    // Gson reads untyped numbers as doubles, so a value of 5 becomes "5.0" and
                    // parseInt throws NumberFormatException; a missing key gives "null" and throws
                    // too. Either way the timer below never starts and the error branch runs.
                    duration = Integer.parseInt(String.valueOf(config.get(configKeyDecrypt(""))));
                    // First tick after 1 s, then every 1 s.
                    timer.schedule(timerTask, 1000, 1000);
                    binding.materialbutton1.setOnClickListener(new SearchTextClickListener(1, FirstActivity.this));
                } catch (JsonSyntaxException | NumberFormatException | NullPointerException |
                         UnsupportedEncodingException e) {
                    // Same retry-or-exit handling as onError, applied to parse, decrypt and number
                    // failures.
                    e.printStackTrace();
                    tries++;
                    if (tries >= MAX_TRIES) {
                        // 请求错误
                        loadDialog.dismiss();
                        // 关闭当前任务中属于同一 affinity 的所有 Activity
                        finishAffinity();
                    } else {
                        loadDialog.dismiss();
                        // 请求错误
                        xuan(tries);
                    }
                }
            }

            // Decodes a hex-encoded, XOR-chained key string
            public String configKeyDecrypt(String encrypted) {
                // Reads pairs of characters as high and low nibbles from their positions in the
                // alphabet string, then undoes a chain: the first byte is XORed with 0x50 and each
                // later byte with the previous decoded byte and the key 89. A trailing odd
                // character is ignored; an empty input throws on bytes[0] and, like any failure,
                // yields an empty string.
                try {
                    int length = encrypted.length() / 2;
                    char[] chars = encrypted.toCharArray();
                    byte[] bytes = new byte[length];
                    for (int index = 0; index < length; index++) {
                        int pos = index * 2;
                        int high = "".indexOf(chars[pos]) << 4;
                        bytes[index] = (byte) ("".indexOf(chars[pos + 1]) | high);
                    }
                    byte key = (byte) 89;
                    byte current = (byte) (bytes[0] ^ 0x50);
                    bytes[0] = current;
                    for (int index = 1; index < length; index++) {
                        // Because each output feeds the next, one wrong input byte corrupts every
                        // byte after it.
                        current = (byte) (current ^ bytes[index] ^ key);
                        bytes[index] = current;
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
     * Hides the soft keyboard if a view has focus (the try absorbs the failure when none does),
     * then shows a non-cancelable loading dialog.
     */
    private void LoadingDialog(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(stringDecrypt("", 1));
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDialog = new MaterialAlertDialogBuilder(context).create();
        View v = View.inflate(context, R.layout.dialog_loading, null);
        loadDialog.setView(v);
        loadDialog.setCancelable(false);
        loadDialog.show();
        Objects.requireNonNull(loadDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.parseColor(stringDecrypt("", 1))));
        WindowManager.LayoutParams params = loadDialog.getWindow().getAttributes();
        // Width and height both come from screen width, giving a square; on a 1080-pixel screen,
        // 1080 / 5 * 3 = 648 pixels, with integer division before the multiply.
        params.width = context.getResources().getDisplayMetrics().widthPixels / 5 * 3; // 这里是对dialog宽进行约束
        params.height = context.getResources().getDisplayMetrics().widthPixels / 5 * 3; // 对dialog高进行约束
        params.dimAmount = 0.6f; // 对窗口背后的变暗程度进行设置
        loadDialog.getWindow().setAttributes(params);
        loadDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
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
            byte key = (byte) (seed ^ 0x36);
            byte current = (byte) (bytes[0] ^ 0x33);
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

    /**
     * Offers a single-choice list of sources preselecting checkedItem; OK restarts the request
     * with the chosen URL and stores its index in tries, Cancel closes the task's activities. Only
     * the first title and URL are put in the list.
     */
    final void xuan(int checkedItem) {
        AlertDialog dialog;
        String[] titles1 = {titles[0]};
        String[] urls1 = {urls[0]};
        dialog = new MaterialAlertDialogBuilder(context).setPositiveButton(stringDecrypt("", 1), (dialog1, which) -> {
            int select = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();
            // -1 means nothing is checked, so the dialog just closes without a new request.
            if (select != -1) {
                makeHttpRequest(urls1[select]);
                tries = select;
            }
        }).setNegativeButton(stringDecrypt("", 1), (dialog12, which) -> finishAffinity()).setSingleChoiceItems(titles1, checkedItem, null).setCancelable(false).create();
        dialog.setTitle(stringDecrypt("", 1));
        dialog.show();
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        //获取屏幕宽度的90%设置对话框宽度，其它也可设置高度等
        params.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 9;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

}
