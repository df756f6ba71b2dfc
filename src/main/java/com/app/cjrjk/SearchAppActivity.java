/*
 * Searches a chosen folder source for a typed query. Pressing the keyboard's search action with
 * non-empty text hides the keyboard and opens a single-choice dialog built from the entries of
 * FirstActivity.lanzou. Confirming a choice stores that entry's address in url, shows a loading
 * dialog and fetches that page. A block is cut out of the returned HTML, one value from it and the
 * query go as parameters to a second request, and SearchResultCallback handles that reply. In this
 * class the loading dialog is dismissed only on the failure paths.
 */
package com.app.cjrjk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;

import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivitySearchAppBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;

import http.HttpRequest;
import util.HttpCallback;
import utils.Utils;

public class SearchAppActivity extends BaseActivity<ActivitySearchAppBinding> {
    HashMap<String, Object> map = new HashMap<>();
    public ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Holds the address of the entry confirmed in the dialog; the page callback reads it again to
     * cut out part of the second request's address.
     */
    public String url;

    @Override
    public void initActivity(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.window_bg);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        immersionBar.init();

        binding.back.setOnClickListener(view -> onBackPressed());
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);

        initData();
    }

    private void initData() {
        // Returning true for the search action consumes it even when the text is empty; any other
        // action returns false and keeps its default handling.
        binding.searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {        //判断是否是"搜索"键
                if (!TextUtils.isEmpty(String.valueOf(binding.searchText.getText()))) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(stringDecrypt("", 5));
                    // The keyboard is hidden only when the manager reports it active, using the
                    // window token of the text view that fired the action.
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    // The dialog labels follow the order of FirstActivity.lanzou, so a checked
                    // position indexes straight back into that list.
                    String[] returnData = new String[FirstActivity.lanzou.size()];
                    for (int i = 0; i < FirstActivity.lanzou.size(); i++) {
                        returnData[i] = String.valueOf(FirstActivity.lanzou.get(i).get(stringDecrypt("", 5)));
                    }
                    // setSingleChoiceItems starts with index 0 checked and has a null listener, so
                    // tapping a row only moves the check; work starts only from the positive
                    // button.
                    AlertDialog folderDialog = new MaterialAlertDialogBuilder(context)
                            .setPositiveButton(stringDecrypt("", 5), (dialog, which) -> {
                                // The button listener gets no item, so the choice is read from the
                                // list view; -1 means nothing is checked, and then no request is
                                // sent.
                                int checkedItemIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                if (checkedItemIndex != -1) {
                                    url = String.valueOf(FirstActivity.lanzou.get(checkedItemIndex).get(stringDecrypt("", 5)));
                                    Utils.showLoading(context);
                                    HttpRequest request = new HttpRequest();
                                    request.url = url;
                                    // Sends the device's default WebView user agent as the header
                                    // value.
                                    request.addHeader(stringDecrypt("", 5), WebSettings.getDefaultUserAgent(context));
                                    request
                                            .build() // 创建异步 Call 调用接口
                                            .enqueue(new HttpCallback(1) {
                                                @Override
                                                public final void onSuccess(int id, Object msg) {
                                                    String html = (String) msg;
                                                    try {
                                                        // Keeps the part of the page between two markers;
                                                        // the value sent with the query is cut from this
                                                        // block below.
                                                        String block = Utils.substringBetween(html, callbackStringDecrypt(""), callbackStringDecrypt(""));
                                                        HttpRequest searchRequest = new HttpRequest();
                                                        // The second address is built from a fixed prefix, a
                                                        // piece cut from url between two markers, and a
                                                        // fixed suffix.
                                                        searchRequest.url = callbackStringDecrypt("") + Utils.substringBetween(url, callbackStringDecrypt(""), callbackStringDecrypt("")) + callbackStringDecrypt("");
                                                        searchRequest.addParam(callbackStringDecrypt(""), Utils.substringBetween(block, callbackStringDecrypt(""), callbackStringDecrypt("")));
                                                        searchRequest.addParam(callbackStringDecrypt(""), String.valueOf(binding.searchText.getText()));
                                                        // The search reply goes to SearchResultCallback,
                                                        // which is given this activity.
                                                        searchRequest.build() // 创建异步 Call 调用接口
                                                                .enqueue(new SearchResultCallback(SearchAppActivity.this));
                                                    } catch (Exception e) {
                                                        // A failure while cutting strings or building the
                                                        // request closes the loading dialog, so the screen
                                                        // is not left blocked.
                                                        e.printStackTrace();
                                                        Utils.loadingDialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public final void onError() {
                                                    // A failed page fetch also closes the loading
                                                    // dialog, with no message shown.
                                                    Utils.loadingDialog.dismiss();
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(stringDecrypt("", 5), null)
                            .setSingleChoiceItems(returnData, 0, null)
                            .create();
                    folderDialog.setTitle(stringDecrypt("", 5));
                    folderDialog.show();
                    // The width is changed after show(), once the dialog window exists.
                    WindowManager.LayoutParams params = folderDialog.getWindow().getAttributes();
                    // Integer division runs first: on a 1080-pixel-wide screen 1080 / 10 * 9 gives
                    // 972, and 1085 also gives 972 because the remainder is dropped.
                    int dialogWidth = context.getResources().getDisplayMetrics().widthPixels / 10 * 9;
                    params.width = dialogWidth;
                    folderDialog.getWindow().setAttributes(params);
                    folderDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                }
                return true;
            }
            return false;
        });
    }

    // Decodes a hex-encoded string whose bytes are XOR-chained with a key derived from the given number
    public static String stringDecrypt(String s, int key) {
        try {
            // Two characters make one byte, so an odd trailing character is ignored; 7 characters
            // give 3 bytes.
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int j = 0; j < length; j++) {
                int index = j * 2;
                int high = "".indexOf(chars[index]) << 4;
                bytes[j] = (byte) ("".indexOf(chars[index + 1]) | high);
            }
            // Only the low eight bits of key ^ 0x44 are kept; with the key 5 used throughout this
            // class the mask is 0x41.
            byte mask = (byte) (key ^ 0x44);
            byte value = (byte) (bytes[0] ^ 0x77);
            bytes[0] = value;
            // Each output byte depends on the previous output, so decoding has to run front to
            // back.
            for (int j = 1; j < length; j++) {
                value = (byte) (value ^ bytes[j] ^ mask);
                bytes[j] = value;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // On any exception the stack trace is printed and an empty string is returned, so
            // callers never get null.
            e.printStackTrace();
            return "";
        }
    }

    // Same decoding scheme as stringDecrypt, with the fixed keys used by the search request callback
    private static String callbackStringDecrypt(String s) {
        try {
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int j = 0; j < length; j++) {
                int index = j * 2;
                int high = "".indexOf(chars[index]) << 4;
                bytes[j] = (byte) ("".indexOf(chars[index + 1]) | high);
            }
            // Same chaining as stringDecrypt, but the mask and the first-byte key are constants
            // rather than derived from a caller's number.
            byte mask = (byte) 18;
            byte value = (byte) (bytes[0] ^ 0x5d);
            bytes[0] = value;
            for (int j = 1; j < length; j++) {
                value = (byte) (value ^ bytes[j] ^ mask);
                bytes[j] = value;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
