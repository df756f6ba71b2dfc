/*
 * Hands TabLayoutMediator's request to name a tab on to SearchActivity.bindAppTabTitle, with the
 * activity it was built with, so the title rules stay in SearchActivity.
 */
package callback;

import androidx.annotation.NonNull;

import com.app.cjrjk.SearchActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** Names the search screen's tabs. */
public final class AppTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    private final SearchActivity activity;

    public AppTabConfigurator(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // The mediator calls this once for each tab position when it fills the TabLayout from the
        // pager's adapter.
        SearchActivity.bindAppTabTitle(activity, tab, position);
    }
}
