/*
 * Shows the contents of a shared folder page whose address arrives in the launching intent, with
 * pull-to-refresh and load-more paging. A refresh GETs that page, cuts request parameters, an
 * optional description and any subfolder entries out of its text with Utils.substringBetween, then
 * POSTs those parameters to get the file list. Load-more raises the stored page number and POSTs
 * again with the parameters the last refresh saved, so it relies on a refresh having filled those
 * fields first. Tapping the description card opens a bottom sheet that can copy the text to the
 * clipboard, and small static helpers forward each listener call to a private instance method.
 */
package com.app.cjrjk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivityLanzouFolderBinding;
import com.app.cjrjk.databinding.DialogTextBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import http.HttpRequest;
import util.HttpCallback;
import utils.Utils;

public class LanzouFolderActivity extends BaseActivity<ActivityLanzouFolderBinding> {
    /**
     * Parameters cut from the folder page by a refresh and sent back as POST form fields by both
     * refresh and load-more; page is kept as decimal text so load-more can parse and increment it.
     */
    private String linkType;
    private String fid;
    private String uid;
    private String page;
    private String reply;
    private String timestamp;
    private String sign;
    private String uploader;
    private String vip;
    private String str;
    HashMap<String, Object> map = new HashMap<>();
    /**
     * Rows collected for display; each refresh clears it and then appends the subfolder entries
     * parsed from the page.
     */
    public ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Cleared together with listmap and folder at the start of each refresh.
     */
    public ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Subfolder entries parsed on the current refresh, copied into listmap in one step after the
     * parsing loop ends.
     */
    private ArrayList<HashMap<String, Object>> folder = new ArrayList<>();
    HashMap<String, Object> map1 = new HashMap<>();
    ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();

    @Override
    public void initActivity(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.window_bg);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        // A uiMode of 33 is UI_MODE_TYPE_NORMAL combined with UI_MODE_NIGHT_YES, so navigation
        // icons are dark in every configuration except a normal-type device in night mode.
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        immersionBar.init();
        binding.back.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LanzouFolderActivity.onBackClick(LanzouFolderActivity.this, view);
            }
        });
        Utils.setCorners(this.context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(this.context, binding.cardTwo, 24, 24, 24, 24);
        // Runs after the back listener is set and starts the first load, so the page parameters
        // that load-more needs are requested as soon as the screen opens.
        initData();
        binding.contentCard.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LanzouFolderActivity.showInfoDialog(LanzouFolderActivity.this, view);
            }
        });
    }

    private void initData() {
        // Both listeners go through static forwarders that call the private refreshData and
        // loadMoreData.
        binding.srl.setOnRefreshListener(refreshLayout ->
                LanzouFolderActivity.onRefresh(LanzouFolderActivity.this, (SmartRefreshLayout) refreshLayout));
        binding.srl.setOnLoadMoreListener(refreshLayout ->
                LanzouFolderActivity.loadMore(LanzouFolderActivity.this, (SmartRefreshLayout) refreshLayout));
        binding.srl.autoRefresh();
    }

    /**
     * Clears all three lists before sending the request, so a refresh replaces earlier rows
     * instead of adding to them; either a failed GET or an exception while parsing it ends the
     * refresh indicator with a failure.
     */
    private void refreshData(SmartRefreshLayout smartRefreshLayout) {
        this.listmap.clear();
        this.list.clear();
        this.folder.clear();
        try {
            HttpRequest getRequest = new HttpRequest();
            // The page address comes from an intent extra; load-more reads the same extra and
            // sends the same user-agent header.
            getRequest.url = getIntent().getStringExtra(stringDecrypt("", 82));
            getRequest.addHeader(stringDecrypt("", 82), WebSettings.getDefaultUserAgent(this.context));
            getRequest.build().enqueue(new HttpCallback(1) {
                @Override
                public final void onSuccess(int id, Object obj) {
                    String str = (String) obj;
                    try {
                        // A parameter block is cut out first and most fields are read from it;
                        // page, timestamp and sign are instead found in the whole page text, using
                        // a name taken from the block as the start of the search delimiter.
                        String params = Utils.substringBetween(str, decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.linkType = Utils.substringBetween(params, decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.fid = Utils.substringBetween(params, decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.uid = Utils.substringBetween(params, decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.page = Utils.substringBetween(str, Utils.substringBetween(params, decodeString(""), decodeString("")) + decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.reply = Utils.substringBetween(params, decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.timestamp = Utils.substringBetween(str, Utils.substringBetween(params, decodeString(""), decodeString("")) + decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.sign = Utils.substringBetween(str, Utils.substringBetween(params, decodeString(""), decodeString("")) + decodeString(""), decodeString(""));
                        LanzouFolderActivity.this.uploader = Utils.substringBetween(params, decodeString(""), decodeString(""));
                        // The description card is shown with a 400 ms transition only when the
                        // page contains its marker; otherwise the card is hidden, so text from an
                        // earlier refresh is not left visible.
                        if (str.contains(decodeString(""))) {
                            AutoTransition autoTransition = new AutoTransition();
                            autoTransition.setDuration(400);
                            TransitionManager.beginDelayedTransition(LanzouFolderActivity.this.binding.getRoot(), autoTransition);
                            LanzouFolderActivity.this.binding.contentCard.setVisibility(View.VISIBLE);
                            LanzouFolderActivity.this.binding.content.setText(Utils.substringBetween(str, decodeString(""), decodeString("")));
                        } else {
                            LanzouFolderActivity.this.binding.contentCard.setVisibility(View.GONE);
                        }
                        // Kept in its own try so that a malformed subfolder section only loses
                        // those rows; the file list POST below still runs.
                        try {
                            if (str.contains(decodeString(""))) {
                                // Each piece of the subfolder section, split on a separator,
                                // becomes one row holding three extracted fields plus one fixed
                                // field.
                                for (String item : Utils.substringBetween(str, decodeString(""), "").split(decodeString(""))) {
                                    HashMap hashMap = new HashMap();
                                    hashMap.put(decodeString(""), Utils.substringBetween(item, decodeString(""), decodeString("")));
                                    hashMap.put(decodeString(""), Utils.substringBetween(item, decodeString(""), decodeString("")));
                                    hashMap.put(decodeString(""), Utils.substringBetween(item, decodeString(""), decodeString("")));
                                    hashMap.put(decodeString(""), decodeString(""));
                                    LanzouFolderActivity.this.folder.add(hashMap);
                                }
                                LanzouFolderActivity.this.listmap.addAll(LanzouFolderActivity.this.folder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The POST address puts part of the intent URL between a fixed prefix and
                        // suffix; requireNonNull makes a missing extra throw, which the catch
                        // below reports as a failed refresh.
                        HttpRequest postRequest = new HttpRequest();
                        postRequest.url = decodeString("") + Utils.substringBetween(Objects.requireNonNull(LanzouFolderActivity.this.getIntent().getStringExtra(decodeString(""))), decodeString(""), decodeString("")) + decodeString("");
                        postRequest.addHeader(decodeString(""), WebSettings.getDefaultUserAgent(LanzouFolderActivity.this.context));
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.linkType);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.fid);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.uid);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.page);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.reply);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.timestamp);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.sign);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.uploader);
                        // The POST response goes to FileListCallback, which is given this
                        // activity.
                        postRequest.build().enqueue(new FileListCallback(LanzouFolderActivity.this));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        smartRefreshLayout.finishRefresh(false);
                    }
                }

                /** Decodes a hex string whose bytes are XOR-chained. */
                public static String decodeString(String s) {
                    try {
                        // Each pair of characters becomes one byte: the first character's position
                        // in the lookup string gives the high four bits and the second's the low
                        // four, and a trailing odd character is dropped because the length is
                        // halved.
                        int length = s.length() / 2;
                        char[] chars = s.toCharArray();
                        byte[] bytes = new byte[length];
                        for (int index = 0; index < length; index++) {
                            int charIndex = index * 2;
                            int high = "".indexOf(chars[charIndex]) << 4;
                            bytes[index] = (byte) ("".indexOf(chars[charIndex + 1]) | high);
                        }
                        // The first byte is XORed with 0x1d alone; each later byte is XORed with
                        // key 22 and the previous decoded byte, so every byte depends on all
                        // before it. For raw bytes 0x1d, 0x20 this gives 0x00, then 0x00 ^ 0x20 ^
                        // 0x16 = 0x36.
                        byte key = (byte) 22;
                        byte current = (byte) (bytes[0] ^ 0x1d);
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
                public final void onError() {
                    // A failed page request ends the refresh indicator as failed.
                    smartRefreshLayout.finishRefresh(false);
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Increments the page before any request, so "1" becomes "2"; if page is still unset or not a
     * number, parseInt throws NumberFormatException and the catch at the end marks load-more as
     * failed.
     */
    private void loadMoreData(SmartRefreshLayout smartRefreshLayout) {
        try {
            this.page = String.valueOf(Integer.parseInt(this.page) + 1);
            HttpRequest getRequest = new HttpRequest();
            getRequest.url = getIntent().getStringExtra(stringDecrypt("", 82));
            getRequest.addHeader(stringDecrypt("", 82), WebSettings.getDefaultUserAgent(this.context));
            // The page is fetched again, but the POST below sends only the fields saved by the
            // last refresh plus the new page number.
            getRequest.build().enqueue(new HttpCallback(1) {
                @Override
                public final void onSuccess(int id, Object obj) {
                    String str = (String) obj;
                    try {
                        Utils.substringBetween(str, decodeString(""), decodeString(""));
                        HttpRequest postRequest = new HttpRequest();
                        // Builds the same POST address as a refresh, from the same intent extra.
                        postRequest.url = decodeString("") + Utils.substringBetween(Objects.requireNonNull(LanzouFolderActivity.this.getIntent().getStringExtra(decodeString(""))), decodeString(""), decodeString("")) + decodeString("");
                        postRequest.addHeader(decodeString(""), WebSettings.getDefaultUserAgent(LanzouFolderActivity.this.context));
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.linkType);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.fid);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.uid);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.page);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.reply);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.timestamp);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.sign);
                        postRequest.addParam(decodeString(""), LanzouFolderActivity.this.uploader);
                        // The next page's response goes to LoadMoreCallback, which is given this
                        // activity.
                        postRequest.build().enqueue(new LoadMoreCallback(LanzouFolderActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        smartRefreshLayout.finishLoadMore(false);
                    }
                }

                /** Decodes a hex string whose bytes are XOR-chained. */
                public static String decodeString(String s) {
                    try {
                        int length = s.length() / 2;
                        char[] chars = s.toCharArray();
                        byte[] bytes = new byte[length];
                        for (int index = 0; index < length; index++) {
                            int charIndex = index * 2;
                            int high = "".indexOf(chars[charIndex]) << 4;
                            bytes[index] = (byte) ("".indexOf(chars[charIndex + 1]) | high);
                        }
                        // The same decoding scheme as in refreshData, with key 42 and 0x69 for the
                        // first byte.
                        byte key = (byte) 42;
                        byte current = (byte) (bytes[0] ^ 0x69);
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
                public final void onError() {
                    // A failed page request ends the load-more indicator as failed.
                    smartRefreshLayout.finishLoadMore(false);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            smartRefreshLayout.finishLoadMore(false);
        }
    }

    private void backPressed(View view) {
        // Used by the back button, so it closes the screen the same way as the system back action.
        onBackPressed();
    }

    private void showInfo(View view) {
        // Builds a bottom sheet that shows the description currently in the content view, with one
        // button that closes the sheet and one that copies the text.
        DialogTextBinding dialogBinding = DialogTextBinding.inflate(LayoutInflater.from(this.context));
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.context, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(dialogBinding.getRoot());
        // The show listener runs setupSheet, which expands the sheet and makes its handle line
        // follow dragging.
        bottomSheetDialog.setOnShowListener(dialogInterface ->
                LanzouFolderActivity.onSheetShow(LanzouFolderActivity.this, bottomSheetDialog, dialogBinding, dialogInterface));
        bottomSheetDialog.show();
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog_Animation);
        Utils.setCorners(this.context, dialogBinding.getRoot(), 24, 24, 0, 0);
        // Reads the text at the moment the sheet opens; a later refresh does not update an open
        // sheet.
        dialogBinding.subTitle.setText(String.valueOf(binding.content.getText()));
        dialogBinding.button1.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LanzouFolderActivity.dismissDialog(bottomSheetDialog, view);
            }
        });
        dialogBinding.button2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LanzouFolderActivity.copyText(LanzouFolderActivity.this, bottomSheetDialog, view);
            }
        });
    }

    private void setupSheet(BottomSheetDialog bottomSheetDialog, DialogTextBinding dialogTextBinding, DialogInterface dialogInterface) {
        // Finds the sheet container by the material library's design_bottom_sheet id;
        // requireNonNull throws if it is absent, and the sheet is then forced straight to the
        // expanded state.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(Objects.requireNonNull(bottomSheetDialog.findViewById(R.id.design_bottom_sheet)));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(@NonNull View view, float f) {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) dialogTextBinding.line.getLayoutParams();
                // The slide offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), so
                // the line is (offset + 1) × 40 dp wide: 0, 40 or 80 dp, and an offset of 0.5
                // gives 60 dp.
                layoutParams.width = Utils.dp2px(LanzouFolderActivity.this.context, (f + 1.0f) * 40.0f);
                dialogTextBinding.line.setLayoutParams(layoutParams);
            }

            @Override
            public final void onStateChanged(@NonNull View view, int i) {
            }
        });
    }

    private static void closeSheet(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    private void copyContent(BottomSheetDialog bottomSheetDialog, View view) {
        // Closes the sheet first, then places the description on the clipboard as plain text and
        // shows a short toast; the service name, clip label and toast text all come from
        // stringDecrypt.
        bottomSheetDialog.dismiss();
        ((ClipboardManager) this.context.getSystemService(stringDecrypt("", 82))).setPrimaryClip(ClipData.newPlainText(stringDecrypt("", 82), String.valueOf(binding.content.getText())));
        Toast.makeText(this.context, stringDecrypt("", 82), Toast.LENGTH_SHORT).show();
    }

    /** Decodes a hex string whose bytes are XOR-chained with a key derived from {@code i}. */
    public static String stringDecrypt(String s, int i) {
        try {
            // Same pair-to-byte step as decodeString, with the XOR key taken from the argument
            // instead of a constant.
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int charIndex = index * 2;
                int high = "".indexOf(chars[charIndex]) << 4;
                bytes[index] = (byte) ("".indexOf(chars[charIndex + 1]) | high);
            }
            // The key is i XOR 0x7c; every caller here passes 82 (0x52), which gives key 0x2e
            // (46), while the first byte is XORed with 0x22 alone.
            byte key = (byte) (i ^ 0x7c);
            byte current = (byte) (bytes[0] ^ 0x22);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ key);
                bytes[index] = current;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Any exception is printed and an empty string returned.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The static helpers from here on are the entry points used by the listeners and lambdas
     * above; each one only forwards to the matching private instance method.
     */
    public static void copyText(LanzouFolderActivity activity, BottomSheetDialog dialog, View view) {
        activity.copyContent(dialog, view);
    }

    public static void onSheetShow(LanzouFolderActivity activity, BottomSheetDialog dialog, DialogTextBinding binding,
            DialogInterface dialogInterface) {
        activity.setupSheet(dialog, binding, dialogInterface);
    }

    public static void dismissDialog(BottomSheetDialog dialog, View view) {
        closeSheet(dialog, view);
    }

    public static void showInfoDialog(LanzouFolderActivity activity, View view) {
        activity.showInfo(view);
    }

    /**
     * Reached from the load-more listener set in initData.
     */
    public static void loadMore(LanzouFolderActivity activity, SmartRefreshLayout layout) {
        activity.loadMoreData(layout);
    }

    public static void onBackClick(LanzouFolderActivity activity, View view) {
        activity.backPressed(view);
    }

    /**
     * Reached from the refresh listener and from the autoRefresh call in initData.
     */
    public static void onRefresh(LanzouFolderActivity activity, SmartRefreshLayout layout) {
        activity.refreshData(layout);
    }
}
