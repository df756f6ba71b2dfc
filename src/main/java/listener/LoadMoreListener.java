/*
 * Passes a refresh layout's load-more request to the list it belongs to. Selector 0 goes to
 * AppListFragment.callLoadMore and any other value to VxatAppFragment.loadMore. The fragment and
 * binding are held as Object so one class can serve both.
 */
package listener;

import androidx.annotation.NonNull;

import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.app.cjrjk.databinding.FragmentVxatAppBinding;
import com.app.cjrjk.fragment.AppListFragment;
import com.app.cjrjk.fragment.VxatAppFragment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/** Loads the next page of a list: 0 the app list, 1 the Vxat apps. */
public class LoadMoreListener implements OnLoadMoreListener {
    /**
     * Its real type must match the selector, or the cast in onLoadMore throws ClassCastException.
     */
    private final Object fragment;
    private final Object binding;
    private final int selector;

    public LoadMoreListener(Object fragment, Object binding, int selector) {
        this.fragment = fragment;
        this.binding = binding;
        this.selector = selector;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // Any selector other than 0 takes the Vxat path, so the fragment and binding must then be
        // the Vxat types.
        if (selector == 0) {
            AppListFragment.callLoadMore((AppListFragment) fragment, (FragmentAppListBinding) binding, layout);
        } else {
            VxatAppFragment.loadMore((VxatAppFragment) fragment, (FragmentVxatAppBinding) binding, layout);
        }
    }
}
