/*
 * Passes a click on the switch overlay to SearchActivity.bindSwitchLayoutClick, with the activity
 * it was built with.
 */
package callback;

import android.view.View;

import com.app.cjrjk.SearchActivity;

/** Closes the switch overlay. */
public final class SwitchLayoutClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    public SwitchLayoutClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SearchActivity.bindSwitchLayoutClick(activity, view);
    }
}
