/*
 * Passes a tap on the switch list's item to SearchActivity.bindSwitchItemClick, together with the
 * activity and the adapter it was built with, so the mode choice is made in SearchActivity.
 */
package callback;

import android.view.View;

import com.app.cjrjk.SearchActivity;
import com.app.cjrjk.adapter.SwitchListAdapter;
import com.app.cjrjk.base.BaseAdapter;

import java.util.HashMap;

/** Picks a search mode from the switch list. */
public final class SwitchItemClickListener implements BaseAdapter.OnItemClickListener {
    private final SearchActivity activity;
    private final SwitchListAdapter adapter;

    public SwitchItemClickListener(SearchActivity activity, SwitchListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, HashMap<String, Object> item, int position) {
        // Passes the adapter too, so the handler can reach the list the tapped item belongs to.
        SearchActivity.bindSwitchItemClick(activity, adapter, view, item, position);
    }
}
