/*
 * Turns the folder request's JSON answer into rows of the folder screen's list. It ends the
 * pull-to-refresh as a success or a failure. The answer is parsed into LanzouFolderActivity.map1,
 * the entry under LoadMoreCallback's list key becomes listmap1, and that is appended to listmap. A
 * new AppListAdapter over listmap then replaces the RecyclerView's adapter, and its taps open the
 * app's details.
 */
package com.app.cjrjk;

import com.app.cjrjk.adapter.AppListAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import listener.ItemClickHandler;
import util.HttpCallback;

/** The first page of a folder: its files after its sub-folders, each opening the app's details. */
public final class FileListCallback extends HttpCallback {
    private final LanzouFolderActivity activity;

    public FileListCallback(LanzouFolderActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int id, Object body) {
        try {
            activity.map1 = new Gson().fromJson((String) body, new FolderMapTypeToken().getType());
            // The entry is written back to JSON and parsed again so the list comes out typed by
            // FileListTypeToken, not as Gson's generic tree.
            activity.listmap1 = new Gson().fromJson(new Gson().toJson(activity.map1.get(LoadMoreCallback.decryptListKey())), new FileListTypeToken().getType());
            // This appends and doesn't replace, so a fresh first page relies on listmap being
            // emptied before the request.
            activity.listmap.addAll(activity.listmap1);
            activity.binding.srl.finishRefresh(true);
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            activity.binding.srl.finishRefresh(false);
        }
        // The adapter is set even after a failure, so the list shows whatever listmap already
        // held.
        AppListAdapter adapter = new AppListAdapter(activity.listmap);
        adapter.setOnItemClickListener(new ItemClickHandler(1));
        activity.binding.rv.setAdapter(adapter);
    }

    @Override
    public void onError() {
        activity.binding.srl.finishRefresh(false);
    }
}
