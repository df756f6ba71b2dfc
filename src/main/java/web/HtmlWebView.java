/*
 * Loads pages with JavaScript enabled and, each time a page finishes loading, runs a script that
 * passes the document's outer HTML to a Java bridge. Bridge methods run on a WebView background
 * thread, so the callback is posted to the main thread. setHtmlCallback must be called before a
 * page finishes, because the posted call reads the field when it runs.
 */
package web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView that loads a page and hands its rendered HTML to a callback. */
public class HtmlWebView extends WebView {
    public interface HtmlCallback {
        /**
         * The boolean result is not used by this class.
         */
        boolean onHtml(String html);
    }

    private HtmlCallback htmlCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public HtmlWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void html(String html) {
                new Handler(Looper.getMainLooper()).post(() -> htmlCallback.onHtml(html));
            }
        }, "HtmlBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example for redirects, so the
                // callback may receive several pages.
                view.loadUrl("javascript:HtmlBridge.html(document.documentElement.outerHTML)");
            }
        });
    }

    public void setHtmlCallback(HtmlCallback htmlCallback) {
        this.htmlCallback = htmlCallback;
    }
}
