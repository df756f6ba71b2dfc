/*
 * Turns the search request's JSON answer into SearchAppActivity's result list. It closes the
 * shared loading dialog whether the search succeeds or fails. The answer is parsed into
 * activity.map, the entry under the key from stringDecrypt becomes the found rows, and they
 * replace listmap. A new AppListAdapter then takes over the RecyclerView, and its taps open the
 * app's details.
 */
package com.app.cjrjk;

import com.app.cjrjk.adapter.AppListAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

import listener.ItemClickHandler;
import util.HttpCallback;
import utils.Utils;

/** The search's answer: the files found, listed, each opening the app's details. */
public final class SearchResultCallback extends HttpCallback {
    private final SearchAppActivity activity;

    public SearchResultCallback(SearchAppActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int id, Object body) {
        // The dialog is closed before any parsing, so a failure below can't leave it showing.
        Utils.loadingDialog.dismiss();
        String key = SearchAppActivity.stringDecrypt("", 5);
        // Clearing before parsing means a failed or empty answer shows an empty list, not the
        // previous search's results.
        activity.listmap.clear();
        try {
            activity.map = new Gson().fromJson((String) body, new FolderMapTypeToken().getType());
            // With no entry under the key, toJson gives "null", found is null, and addAll throws
            // the NullPointerException caught below.
            ArrayList<HashMap<String, Object>> found = new Gson().fromJson(new Gson().toJson(activity.map.get(key)), new FileListTypeToken().getType());
            activity.listmap.addAll(found);
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
        }
        // This runs after a failure too, so the screen always ends with an adapter over the
        // current listmap.
        AppListAdapter adapter = new AppListAdapter(activity.listmap);
        adapter.setOnItemClickListener(new ItemClickHandler(1));
        activity.binding.rv.setAdapter(adapter);
    }

    @Override
    public void onError() {
        Utils.loadingDialog.dismiss();
    }
}
