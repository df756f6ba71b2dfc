/*
 * Lists every Aria download task and keeps each row in step with task events. initData registers
 * the activity with Aria so the proxy's callbacks reach it, loads the task list in reverse of
 * Aria's order and passes it to DownAdapter. Each state callback refreshes the task's row, and
 * running events update its progress. A switch panel offers two actions that remove all tasks,
 * either keeping or deleting their files, and then empty the list.
 */
package com.app.cjrjk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.cjrjk.adapter.DownAdapter;
import com.app.cjrjk.adapter.SwitchListAdapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ActivityDownBinding;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import utils.Utils;

public class DownActivity extends BaseActivity<ActivityDownBinding> {
    /**
     * Set in initData; the callbacks below call into it to refresh individual rows.
     */
    private DownAdapter mAdapter;
    /**
     * The same list object is handed to DownAdapter, so clearing it and notifying the adapter
     * empties the screen.
     */
    private List<AbsEntity> mData = new ArrayList<>();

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

        initData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initData() {
        // Registering links this activity to Aria's event dispatch, which calls the generated
        // proxy.
        Aria.download(context)
                .register();

        // A very large cache keeps row views attached instead of recycling and rebinding them.
        binding.rv.setItemViewCacheSize(9999);
        List<AbsEntity> totalTaskList = Aria.download(this).getTotalTaskList();
        // A null or empty result leaves mData empty, and reversing an empty list does nothing.
        if (totalTaskList != null && !totalTaskList.isEmpty()) {
            mData.addAll(totalTaskList);
        }

        Collections.reverse(mData);

        mAdapter = new DownAdapter(mData);

        binding.rv.setLayoutManager(new LinearLayoutManager(context));
        binding.rv.setAdapter(mAdapter);

        // Two actions, each stored as a two-key map for SwitchListAdapter. Clicks go straight to
        // onClearTasksClick.
        String[] titles = {stringDecrypt("", 86), stringDecrypt("", 86)};
        String[] descs = {stringDecrypt("", 86), stringDecrypt("", 86)};
        ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(stringDecrypt("", 86), titles[i]);
            map.put(stringDecrypt("", 86), descs[i]);
            datas.add(map);
        }
        BaseAdapter adapter = new SwitchListAdapter(datas);
        adapter.setOnItemClickListener(((view, map, position) -> onClearTasksClick(titles, view, map, position)));
        binding.switchRv.setAdapter(adapter);

        binding.switchLayout.setOnClickListener(view -> hideSwitchLayout(this, view));
        binding.iconCard.setOnClickListener(view -> showSwitchLayout(this, view));
    }

    public static void showSwitchLayout(DownActivity downActivity, View view) {
        downActivity.onSwitchLayoutShow(view);
    }

    private void onSwitchLayoutShow(View view) {
        binding.switchLayout.setVisibility(View.VISIBLE);
        Utils.morph(binding.getRoot(), binding.iconCard, binding.switchCard);
    }

    public static void hideSwitchLayout(DownActivity downActivity, View view) {
        downActivity.onSwitchLayoutHide(view);
    }

    private void onSwitchLayoutHide(View view) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.iconCard);
    }

    public static void handleClearTasksClick(DownActivity downActivity, String[] titles, View view, HashMap map, int position) {
        downActivity.onClearTasksClick(titles, view, map, position);
    }

    /**
     * Compares the tapped entry's title against titles[0] and titles[1]. The adapter on binding.rv
     * is mAdapter, so notifying it after clearing the shared mData removes every row.
     */
    private void onClearTasksClick(String[] titles, View view, HashMap map, int position) {
        binding.switchLayout.setVisibility(View.INVISIBLE);
        Utils.morph(binding.getRoot(), binding.switchCard, binding.iconCard);
        if (titles[0].equals(map.get(stringDecrypt("", 86)))) {
            // 删除和停止所有当前任务
            Aria.download(this).removeAllTask(false);
            mData.clear();
            binding.rv.getAdapter().notifyDataSetChanged();
        }
        if (titles[1].equals(map.get(stringDecrypt("", 86)))) {
            // 删除所有任务并且删除已下载的文件
            Aria.download(this).removeAllTask(true);
            mData.clear();
            binding.rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Each state callback passes the task's entity to updateState.
     */
    public void onPre(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    public void onWait(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    public void taskCancel(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());

        Aria.download(this).getAllNotCompleteTask();
    }

    public void taskComplete(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    /**
     * This is the only callback that checks for a null task or entity before updating.
     */
    public void taskFail(DownloadTask downloadTask) {
        if (downloadTask != null && downloadTask.getEntity() != null) {
            mAdapter.updateState(downloadTask.getEntity());
        }
    }

    public void taskResume(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    /**
     * Progress events go through setProgress rather than updateState.
     */
    public void taskRunning(DownloadTask downloadTask) {
        mAdapter.setProgress(downloadTask.getEntity());
    }

    public void taskStart(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    public void taskStop(DownloadTask downloadTask) {
        mAdapter.updateState(downloadTask.getEntity());
    }

    /**
     * Uses the same chained-XOR decoding as BrowserActivity's version, except that the first byte
     * is XORed with 42 and the key is seed ^ 123. Failures are printed and return "".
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
            byte key = (byte) (seed ^ 123);
            bytes[0] = (byte) (bytes[0] ^ 42);
            byte current = bytes[0];
            for (int j = 1; j < length; j++) {
                current = (byte) (bytes[j] ^ current ^ key);
                bytes[j] = current;
            }
            return new String(bytes, hexDigits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
