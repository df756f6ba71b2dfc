/*
 * Handles the HTTP reply for an AppListFragment and writes the parsed result straight into that
 * fragment's fields and views. onSuccess parses the reply into fragment.map, reads one entry under
 * a decoded key as a list of maps, appends it to fragment.listmap and finishes the refresh.
 * showList then rebuilds the adapter over listmap on the UI thread. onError passes the binding to
 * a UiTask on the UI thread instead.
 */
package com.app.cjrjk.fragment;

import android.view.View;

import com.app.cjrjk.adapter.AppListAdapter;
import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import listener.ItemClickHandler;
import listener.UiTask;
import util.HttpCallback;

public final class AppListLoadCallback extends HttpCallback {
    /**
     * Fragment whose binding, map, list, listmap and context this callback reads and overwrites.
     */
    public final AppListFragment fragment;

    @Override
    public final void onSuccess(int id, Object o) {
        String s = (String) o;
        try {
            FragmentAppListBinding binding = fragment.binding;
            // binding.layout is hidden and the list shown before parsing, so the views stay
            // switched even when parsing fails.
            binding.layout.setVisibility(View.GONE);
            binding.rv.setVisibility(View.VISIBLE);
            fragment.map = new Gson().fromJson(s, new MapTypeToken().getType());
            // The entry is serialized back to JSON and parsed again so that Gson yields typed
            // HashMaps. A missing key leaves the list null, so addAll throws the
            // NullPointerException that the catch reports.
            fragment.list = new Gson().fromJson(new Gson().toJson(fragment.map.get(stringDecrypt(""))), new ListMapTypeToken().getType());
            // Appends rather than replaces, so each successful reply adds to what listmap already
            // held.
            fragment.listmap.addAll(fragment.list);
            binding.srl.finishRefresh(true);
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            fragment.binding.srl.finishRefresh(false);
        }
        // The list is refreshed on the UI thread whether parsing succeeded or not
        fragment.context.runOnUiThread(this::showList);
    }

    public AppListLoadCallback(AppListFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public static String stringDecrypt(String s) {
        try {
            // Two characters make one byte through the lookup alphabet. After the first byte, each
            // byte is XORed with the previous output and key, and any exception yields an empty
            // string.
            int len = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] data = new byte[len];

            for (int i = 0; i < len; ++i) {
                int pos = i * 2;
                int high = "".indexOf(chars[pos]) << 4;
                data[i] = (byte) ("".indexOf(chars[pos + 1]) | high);
            }

            byte key = (byte) 92;
            byte current = (byte) (data[0] ^ 0x24);
            data[0] = current;

            for (int i = 1; i < len; ++i) {
                current = (byte) (current ^ data[i] ^ key);
                data[i] = current;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final void onError() {
        fragment.context.runOnUiThread(new UiTask(fragment.binding));
    }

    /** Lists the app list's entries, each opening the app's details. */
    private void showList() {
        AppListAdapter adapter = new AppListAdapter(fragment.listmap);
        adapter.setOnItemClickListener(new ItemClickHandler(1));
        fragment.binding.rv.setAdapter(adapter);
    }
}
