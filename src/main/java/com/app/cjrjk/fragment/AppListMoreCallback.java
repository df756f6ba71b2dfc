/*
 * Handles the answer to a request for an app list's next page. It parses the JSON into
 * AppListFragment.map1, then takes the entry under AppListLoadCallback's key as listmap1 and
 * appends it to listmap. The adapter is told only of the new range. Either way it ends the
 * load-more spinner with the outcome.
 */
package com.app.cjrjk.fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Objects;

import util.HttpCallback;

/** The next page of an app list: its files join the list. */
public final class AppListMoreCallback extends HttpCallback {
    private final AppListFragment fragment;

    public AppListMoreCallback(AppListFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int id, Object body) {
        try {
            fragment.map1 = new Gson().fromJson((String) body, new MapTypeToken().getType());
            // The entry is written back to JSON and parsed again so it comes out typed by
            // ListMapTypeToken. A missing key gives null, and the addAll below throws
            // NullPointerException.
            fragment.listmap1 = new Gson().fromJson(new Gson().toJson(fragment.map1.get(AppListLoadCallback.stringDecrypt(""))), new ListMapTypeToken().getType());
            fragment.listmap.addAll(fragment.listmap1);
            // The new rows start where the old list ended. For example, 20 rows plus 10 new gives
            // size 30, so 10 rows are inserted from index 20.
            Objects.requireNonNull(fragment.binding.rv.getAdapter()).notifyItemRangeInserted(fragment.listmap.size() - fragment.listmap1.size(), fragment.listmap1.size());
            // Ending with true lets the refresh layout offer a further load-more.
            fragment.binding.srl.finishLoadMore(true);
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            fragment.binding.srl.finishLoadMore(false);
        }
    }

    @Override
    public void onError() {
        fragment.binding.srl.finishLoadMore(false);
    }
}
