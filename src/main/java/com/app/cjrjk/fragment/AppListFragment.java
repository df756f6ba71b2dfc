/*
 * Fragment that fills a pull-to-refresh list by scraping an HTML page and then querying a second
 * endpoint. onInitView attaches RefreshListener and LoadMoreListener and starts a refresh straight
 * away; the public static call* bridges let those listener classes reach the private methods.
 * loadAppList fetches the page at str, stores the eight request fields it extracts (linkType, fid,
 * uid, page, reply, timestamp, sign, uploader), then posts them to the second endpoint, whose
 * reply goes to AppListLoadCallback. loadMore depends on those stored fields: it increments page
 * and sends the same request with AppListMoreCallback, so a load-more before any successful load
 * fails when parsing page.
 */
package com.app.cjrjk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import http.HttpRequest;
import listener.LoadMoreListener;
import listener.RefreshListener;
import listener.UiTask;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import util.HttpCallback;
import utils.Utils;
import task.BackgroundTask;
import task.ClickAction;

public class AppListFragment extends BaseFragment<FragmentAppListBinding> {
    /**
     * Request fields scraped by loadAppList and reused unchanged by loadMore, except page, which
     * loadMore advances.
     */
    private String uploader;
    private String fid;
    private String uid;
    private String page;
    private String sign;
    private String reply;
    private String linkType;
    private String timestamp;
    //声明成员变量
	public String str;
    public int position;
    HashMap<String, Object> map = new HashMap<>();
    /**
     * Rows for the list, rebuilt on each full load as the app_top entries followed by the folder
     * entries.
     */
    public ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Entries parsed from the marked section of the page, one map per split piece.
     */
    private ArrayList<HashMap<String, Object>> folder = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Fixed entries put at the head of listmap on every full load; the no-arg constructor leaves
     * it empty.
     */
    private ArrayList<HashMap<String, Object>> app_top = new ArrayList<>();
    HashMap<String, Object> map1 = new HashMap<>();
    ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();

    /**
     * Delegates with a null URL, position 0 and an empty top list.
     */
    public AppListFragment() {
        this(null, 0, new ArrayList<>());
    }

    public AppListFragment(String str, int position, ArrayList<HashMap<String, Object>> app_top) {
        this.str = str;
        this.position = position;
        this.app_top = app_top;
    }

    /**
     * 在此处完成UI初始化
     *
     * @param savedInstanceState 保存了数据的Bundle
     */
    @Override
    public void onInitView(Bundle savedInstanceState, FragmentAppListBinding binding, FragmentActivity context) {
		// Keeps up to 9999 off-screen item views cached instead of rebinding them when they scroll
		// back.
		binding.rv.setItemViewCacheSize(9999);
        binding.srl.setOnRefreshListener(new RefreshListener(this, binding, 0));
        binding.srl.setOnLoadMoreListener(new LoadMoreListener(this, binding, 0));
        binding.sx.setOnClickListener(new ClickAction(binding));
        // Starts a refresh with no delay, which fires the RefreshListener set above.
        binding.srl.autoRefresh(0);
    }

    /**
     * 懒加载
     */
    @Override
    public void lazyLoad() {

    }
	/**
	 * Static bridges that expose the private instance methods and onSxClick to the listener and
	 * task classes.
	 */
	public static void callLoadMore(AppListFragment instance, FragmentAppListBinding binding, RefreshLayout refreshLayout) {
                instance.loadMore(binding,refreshLayout);
            }
    public static void callLoadAppList(AppListFragment instance, FragmentAppListBinding binding) {
                instance.loadAppList(binding);
            }
	public static void callRefreshList(AppListFragment instance, FragmentAppListBinding binding, SmartRefreshLayout refreshLayout) {
                instance. refreshList(binding,refreshLayout);
            }
    public static void callOnSxClick(FragmentAppListBinding binding, View v) {
                onSxClick(binding,v);
            }
	// 解码十六进制形式的加密字符串
	public static String stringDecrypt(String sourceHex, int key) {
    try {
        int len = sourceHex.length() / 2;
        
        char[] hexChars = sourceHex.toCharArray();
        byte[] bytes = new byte[len];

        String hexDigits = "";

        for (int i = 0; i < len; i++) {
            int high = hexDigits.indexOf(hexChars[i * 2]) << 4;
            int low = hexDigits.indexOf(hexChars[i * 2 + 1]);
            bytes[i] = (byte) (high | low);
        }

        // With key 6 this gives 6 ^ 0x5a = 0x5c.
        byte keyByte = (byte) (key ^ 0x5a);
        bytes[0] = (byte) (bytes[0] ^ 70);
        
        for (int j = 1; j < len; j++) {
            bytes[j] = (byte) (bytes[j] ^ bytes[j - 1] ^ keyByte);
        }

        return new String(bytes, "");
    } catch (Exception ex) {
        ex.printStackTrace();
        return "";
    }
}
			
private void loadMore(FragmentAppListBinding binding, RefreshLayout refreshLayout) {
        try {
            // Advances page, for example "3" to "4". A null or non-numeric page from a failed or
            // missing load throws NumberFormatException, and the catch below ends the load-more as
            // failed.
            page = String.valueOf(Integer.parseInt(page) + 1);
            HttpRequest request = new HttpRequest();
            request.url = str;
            request.addHeader(AppListFragment.stringDecrypt("", 6), WebSettings.getDefaultUserAgent(requireContext()));
            request.build().enqueue(new HttpCallback(1) {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int id, Object obj) {
                    String s = (String) obj;
                    try {
                        // requireContext throws IllegalStateException once the fragment is
                        // detached; the catch then reports the load-more as failed instead of
                        // building a request.
                        requireContext();
                        Utils.substringBetween(s, decode(""), decode(""));
                        //网络请求
                        HttpRequest request = new HttpRequest();
                        // Second-endpoint URL made from a fixed prefix, the part of str between
                        // two markers, and a fixed suffix; the full load builds the same URL.
                        request.url = decode("") + Utils.substringBetween(str, decode(""), decode("")) + decode("");
                        request.addHeader(decode(""), WebSettings.getDefaultUserAgent(context));
                        // Same eight parameters in the same order as the full load, with only page
                        // changed.
                        request.addParam(decode(""), linkType);
                        request.addParam(decode(""), fid);
                        request.addParam(decode(""), uid);
                        request.addParam(decode(""), page);
                        request.addParam(decode(""), reply);
                        request.addParam(decode(""), timestamp);
                        request.addParam(decode(""), sign);
                        request.addParam(decode(""), uploader);
                        request.build().enqueue(new AppListMoreCallback(AppListFragment.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.finishLoadMore(false);
                    }
                }

                // 解码本回调内使用的加密字符串
                public static String decode(String sourceHex) {
                    try {
                        int len = sourceHex.length() / 2;
                        char[] hexChars = sourceHex.toCharArray();
                        byte[] bytes = new byte[len];
                        String hexDigits = "";
                        for (int i = 0; i < len; i++) {
                            int high = hexDigits.indexOf(hexChars[i * 2]) << 4;
                            int low = hexDigits.indexOf(hexChars[i * 2 + 1]);
                            bytes[i] = (byte) (high | low);
                        }
                        byte keyByte = (byte) 78;
                        bytes[0] = (byte) (bytes[0] ^ 0x53);
                        for (int j = 1; j < len; j++) {
                            bytes[j] = (byte) (bytes[j] ^ bytes[j - 1] ^ keyByte);
                        }
                        return new String(bytes, "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return "";
                    }
                }

                @Override
                public void onError() {
                    // A failed first request ends the load-more spinner with a failure state.
                    refreshLayout.finishLoadMore(false);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            refreshLayout.finishLoadMore(false);
        }
    }
	
private void loadAppList(FragmentAppListBinding binding) {
        //清空列表数据
        listmap.clear();
        list.clear();
        folder.clear();
        listmap.addAll(app_top);
        //网络请求
        HttpRequest request = new HttpRequest();
        //提交函数填充内容
        request.url = str;
        request.addHeader(AppListFragment.stringDecrypt("", 6), WebSettings.getDefaultUserAgent(requireContext()));
        request.build().enqueue(new HttpCallback(1) {
            @Override
            public void onSuccess(int id, Object obj) {
                //s==onResult回来的字符串
                String s = (String) obj;
                try {
                   // Each requireContext call throws if the fragment has detached mid-parse; the
                   // outer catch then prints the trace and leaves the lists as they are.
                   requireContext();
                   // Most fields come from this block, but page, timestamp and sign are found in
                   // the whole response, placed after a key that is itself read from the block
                   // plus a fixed suffix.
                   String block = Utils.substringBetween(s, decode(""), decode(""));
                   requireContext();
                   linkType = Utils.substringBetween(block, decode(""), decode(""));
                   requireContext();
                   fid = Utils.substringBetween(block, decode(""), decode(""));
                   requireContext();
                   uid = Utils.substringBetween(block, decode(""), decode(""));
                   requireContext();
                   requireContext();
                   page = Utils.substringBetween(s, Utils.substringBetween(block, decode(""), decode("")) + decode(""), decode(""));
                   requireContext();
                   reply = Utils.substringBetween(block, decode(""), decode(""));
                   requireContext();
                   requireContext();
                   timestamp = Utils.substringBetween(s, Utils.substringBetween(block, decode(""), decode("")) + decode(""), decode(""));
                   requireContext();
                   requireContext();
                   sign = Utils.substringBetween(s, Utils.substringBetween(block, decode(""), decode("")) + decode(""), decode(""));
                   requireContext();
                   uploader = Utils.substringBetween(block, decode(""), decode(""));
                    
                    
                    
                    // Folder parsing has its own catch so that a bad section still lets the second
                    // request go out.
                    try {
                        String marker = decode("");
                        if (s.contains(marker)) {
                            // 如果存在，则执行相应的操作
                            String section = Utils.substringBetween(s, decode(""), "");
                            // Each piece of the section becomes one map holding three scraped
                            // values and one constant value.
                            String[] split = section.split(decode(""));
                            if (!(split.length == 0)) { //分析对象大于零
                                for (String ss : split) {
                                    HashMap<String, Object> map1 = new HashMap<>();
                                    map1.put(decode(""), Utils.substringBetween(ss, decode(""), decode("")));
                                    map1.put(decode(""), Utils.substringBetween(ss,  decode(""), decode("")));
                                    map1.put(decode(""), Utils.substringBetween(ss, decode(""), decode("")));
                                    map1.put(decode(""), decode(""));
                                    folder.add(map1);
                                }
                                // Folder rows are added only after the top entries already in
                                // listmap.
                                listmap.addAll(folder);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //网络请求
                    HttpRequest request = new HttpRequest();
                    request.url = decode("") + Utils.substringBetween(str, decode(""), decode("")) + decode("");
                    request.addHeader(decode(""), WebSettings.getDefaultUserAgent(context));
                    try {
                        request.addParam(decode(""), linkType);
                        request.addParam(decode(""), fid);
                        request.addParam(decode(""), uid);
                        request.addParam(decode(""), page);
                        request.addParam(decode(""), reply);
                        request.addParam(decode(""), timestamp);
                        request.addParam(decode(""), sign);
                        request.addParam(decode(""), uploader);
                        // The reply of this request is handled by AppListLoadCallback, which is
                        // given this fragment.
                        request.build().enqueue(new AppListLoadCallback(AppListFragment.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 解码本回调内使用的加密字符串
            public static String decode(String sourceHex) {
                try {
                    int len = sourceHex.length() / 2;
                    char[] hexChars = sourceHex.toCharArray();
                    byte[] bytes = new byte[len];
                    String hexDigits = "";
                    for (int i = 0; i < len; i++) {
                        int high = hexDigits.indexOf(hexChars[i * 2]) << 4;
                        int low = hexDigits.indexOf(hexChars[i * 2 + 1]);
                        bytes[i] = (byte) (high | low);
                    }
                    byte keyByte = (byte) 113;
                    bytes[0] = (byte) (bytes[0] ^ 0x27);
                    for (int j = 1; j < len; j++) {
                        bytes[j] = (byte) (bytes[j] ^ bytes[j - 1] ^ keyByte);
                    }
                    return new String(bytes, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "";
                }
            }

            @Override
            public void onError() {
                // When the first request fails, UiTask is posted to the UI thread with the
                // binding.
                context.runOnUiThread(new UiTask(binding));
            }
        });
    }
	private void refreshList(FragmentAppListBinding binding, RefreshLayout refreshLayout) {
		// A new single-thread executor is made for each refresh; shutdown lets the queued
		// BackgroundTask finish and then frees the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new BackgroundTask(this,binding));
		executor.shutdown();
    }
	private static void onSxClick(FragmentAppListBinding binding, View v) {
        // Hides the layout and starts a new refresh.
        binding.layout.setVisibility(View.GONE);
        binding.srl.autoRefresh();
    }
}
