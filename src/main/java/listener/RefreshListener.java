/*
 * Sends a pull-to-refresh to one of two fragments' static refresh methods, chosen by the selector
 * fixed at construction. Fragment and binding are held as Object, so one class serves both pages.
 * They must match the selector's branch, because the casts happen only when a refresh fires and a
 * mismatch throws ClassCastException there.
 */
package listener;

import androidx.annotation.NonNull;

import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.app.cjrjk.databinding.FragmentVxatAppBinding;
import com.app.cjrjk.fragment.AppListFragment;
import com.app.cjrjk.fragment.VxatAppFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/** Refreshes a list page: 0 the app list, 1 the Vxat apps. */
public class RefreshListener implements OnRefreshListener {
    /**
     * Its real type is known only through selector.
     */
    private final Object fragment;
    private final Object binding;
    private final int selector;

    public RefreshListener(Object fragment, Object binding, int selector) {
        this.fragment = fragment;
        this.binding = binding;
        this.selector = selector;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        if (selector == 0) {
            AppListFragment.callRefreshList((AppListFragment) fragment, (FragmentAppListBinding) binding, (SmartRefreshLayout) layout);
        } else {
            VxatAppFragment.refresh((VxatAppFragment) fragment, (FragmentVxatAppBinding) binding, (SmartRefreshLayout) layout);
        }
    }
}
