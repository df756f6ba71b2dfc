/*
 * Shows a web page in an AgentWeb view and handles downloads started from it. The page URL and the
 * title each come from an intent extra. A download triggered by the page opens a three-button
 * dialog: one button queues an Aria download and opens DownActivity, one sends the URL to another
 * app through an intent, and one copies the URL to the clipboard. An icon card toggles an overlay
 * panel with a three-item list, and back navigates through web history before the activity closes.
 * All keys and labels come from stringDecrypt.
 */
package com.app.cjrjk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.cjrjk.adapter.SwitchListAdapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ActivityBrowserBinding;
import com.arialyy.aria.core.Aria;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import util.FileUtils;
import utils.Utils;

public class BrowserActivity extends BaseActivity<ActivityBrowserBinding> {
    /**
     * Created in initActivity, which must have run before onBackPressed dereferences it.
     */
    public AgentWeb mAgentWeb;

    /**
     * Steps back through the web view's history while it has entries and finishes the activity
     * only when none are left. The on-screen back button reaches this method through onBackClick.
     */
    @Override
    public void onBackPressed() {
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
        } else {
            finish();
        }
    }

    /**
     * shouldOverrideUrlLoading keeps AgentWeb's default decision, and onPageStarted has an empty
     * body that does not call the superclass.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        }
    };

    /**
     * The page title is passed on unchanged; the header text is taken from the intent extra
     * instead.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // 沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.window_bg);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        int mNightModeFlags = getResources().getConfiguration().uiMode; // 当前屏幕模式
        // 33：夜间模式
        immersionBar.navigationBarDarkIcon(mNightModeFlags != 33);
        immersionBar.init();

        binding.back.setOnClickListener(this::onBackClick);

        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);

        // The same kind of extra lookup supplies both the header text here and the URL passed to
        // go() below.
        binding.title.setText(getIntent().getStringExtra(stringDecrypt("", 70)));

        // The web view fills binding.scroll and shows a progress indicator in the primary color.
        // DERECT opens other pages directly without asking first, and unknown URL schemes are
        // intercepted before go() loads the URL.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(binding.scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getResources().getColor(R.color.primary))
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra(stringDecrypt("", 70)));
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Every download the page triggers goes to the dialog, so the user chooses how the file is
        // handled.
        mAgentWeb.getWebCreator().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            showDownloadDialog(url, userAgent, contentDisposition, mimetype, contentLength);
        });

        // Builds three entries with empty descriptions, each a two-key map in the shape
        // SwitchListAdapter reads. Taps on an entry go through handleSwitchItemClick.
        String[] titles = {stringDecrypt("", 70), stringDecrypt("", 70), stringDecrypt("", 70)};
        String[] descs = {"", "", ""};
        ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(stringDecrypt("", 70), titles[i]);
            map.put(stringDecrypt("", 70), descs[i]);
            datas.add(map);
        }
        BaseAdapter adapter = new SwitchListAdapter(datas);
        adapter.setOnItemClickListener(((view, map, position) -> handleSwitchItemClick(BrowserActivity.this, titles, view, map, position)));
        binding.switchRv.setAdapter(adapter);

        // Tapping the overlay hides the panel, and tapping the icon card opens it.
        binding.switchLayout.setOnClickListener(view -> hideSwitchLayout(BrowserActivity.this, view));
        binding.iconCard.setOnClickListener(view -> showSwitchLayout(BrowserActivity.this, view));

        initData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initData() {
    }

    /**
     * The buttons are created with null listeners, and their real handlers are attached in
     * onDialogShown once the buttons exist. Each handler dismisses the dialog itself.
     */
    private void showDownloadDialog(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // 弹出下载对话框
        AlertDialog downloadDialog = new MaterialAlertDialogBuilder(context)
                .setPositiveButton(stringDecrypt("", 70), null)
                .setNegativeButton(stringDecrypt("", 70), null)
                .setNeutralButton(stringDecrypt("", 70), null)
                .create();
        downloadDialog.setTitle(stringDecrypt("", 70));
        downloadDialog.setMessage(stringDecrypt("", 70));
        downloadDialog.setOnShowListener(dialog -> onDialogShown(downloadDialog, url, contentDisposition, mimetype, dialog));
        downloadDialog.show();
        // The window is resized only after show(). Because the division is done in integers, the
        // width comes out as nine tenths, rounded down: for example, 1085 pixels / 10 = 108, and
        // 108 * 9 = 972 pixels.
        WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
        downloadDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Dismisses the dialog, queues the file with Aria and then opens DownActivity so the new task
     * is visible.
     */
    private void onDownloadClick(AlertDialog dialog, String url, String contentDisposition, String mimetype, View view) {
        dialog.dismiss();
        // Permission and file-path-occupied checks are skipped, and the intent extra is stored as
        // the task's extend field. The path is the download directory, then a separator string,
        // then the download string resource, then another separator string, then the file name.
        // The name is guessed by URLUtil, URL-decoded, and reduced by File.getName to its last
        // path segment, so "a%2Fb.apk" becomes "a/b.apk" and then "b.apk".
        Aria.download(context)
                .load(url)
                .ignoreCheckPermissions()
                .ignoreFilePathOccupy()
                .setExtendField(getIntent().getStringExtra(stringDecrypt("", 70)))
                .setFilePath(FileUtils.getDownloadPath() + stringDecrypt("", 70) + getString(R.string.download) + stringDecrypt("", 70) + new File(URLDecoder.decode(URLUtil.guessFileName(url, contentDisposition, mimetype))).getName())
                .create();
        Intent intent = new Intent(context, DownActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the raw URL as plain text. Both the system service name and the clip label come from
     * stringDecrypt, and a short toast confirms the copy.
     */
    private void onCopyLinkClick(AlertDialog dialog, String url, View view) {
        dialog.dismiss();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(stringDecrypt("", 70));
        ClipData clip = ClipData.newPlainText(stringDecrypt("", 70), url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, stringDecrypt("", 70), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the URL as intent data with an action built by stringDecrypt. A parse failure or a
     * missing handler is printed and swallowed, and the dialog is already gone by then.
     */
    private void onOpenLinkClick(AlertDialog dialog, String url, View view) {
        dialog.dismiss();
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(stringDecrypt("", 70));
            intent.setData(uri);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that forwards to the given activity's private show logic.
     */
    public static void showSwitchLayout(BrowserActivity browserActivity, View view) {
        browserActivity.onSwitchLayoutShow(view);
    }

    /**
     * The panel is made visible first and then morphed from the icon card to the switch card. The
     * hide path reverses the two views.
     */
    private void onSwitchLayoutShow(View view) {
        binding.switchLayout.setVisibility(View.VISIBLE);
        Utils.morph(binding.getRoot(), binding.iconCard, binding.switchCard);
    }

    public static void hideSwitchLayout(BrowserActivity browserActivity, View view) {
        browserActivity.onSwitchLayoutHide(view);
    }

    private void onSwitchLayoutHide(View view) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.iconCard);
    }

    public static void handleSwitchItemClick(BrowserActivity browserActivity, String[] titles, View view, HashMap map, int position) {
        browserActivity.onSwitchItemClick(titles, view, map, position);
    }

    /**
     * Closes the panel with the same visibility change and reverse morph used by
     * onSwitchLayoutHide.
     */
    private void onSwitchItemClick(String[] titles, View view, HashMap map, int position) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.iconCard);
        titles[0].equals(map.get(stringDecrypt("", 70)));
        titles[1].equals(map.get(stringDecrypt("", 70)));
    }

    /**
     * getButton only returns the buttons after show(), which is why they are wired here. Positive
     * queues the download, negative opens the URL in another app, and neutral copies it.
     */
    private void onDialogShown(AlertDialog dialog, String url, String contentDisposition, String mimetype, DialogInterface dialogInterface) {
        View positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        View neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        positiveButton.setOnClickListener(view -> {
            onDownloadClick(dialog, url, contentDisposition, mimetype, view);
        });
        negativeButton.setOnClickListener(view -> {
            onOpenLinkClick(dialog, url, view);
        });
        neutralButton.setOnClickListener(view -> {
            onCopyLinkClick(dialog, url, view);
        });
    }

    /**
     * Reads the input two characters at a time and turns each pair into one byte from each
     * character's position in the digit table; any odd trailing character is ignored. The first
     * byte is XORed with 3. Each later byte is XORed with the previous decoded byte and with seed
     * ^ 45, so a bad pair also spoils every byte after it. The bytes are decoded with the charset
     * named by the table string, and any exception is printed and yields "".
     */
    public static String stringDecrypt(String str, int seed) {
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            String hexDigits = "";
            int index = 0;
            while (index < length) {
                bytes[index] = (byte) ((hexDigits.indexOf(chars[index * 2]) << 4) | hexDigits.indexOf(chars[index * 2 + 1]));
                index++;
            }
            byte key = (byte) (seed ^ 45);
            bytes[0] = (byte) (bytes[0] ^ 3);
            byte current = bytes[0];
            for (int j = 1; j < length; j++) {
                current = (byte) (bytes[j] ^ current ^ key);
                bytes[j] = current;
            }
            return new String(bytes, hexDigits);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
