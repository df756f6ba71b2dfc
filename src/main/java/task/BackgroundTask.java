/*
 * Wraps the app list load in a Runnable so it can be handed to a worker thread; it only passes the
 * fragment and its binding to AppListFragment's static loader.
 */
package task;

import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.app.cjrjk.fragment.AppListFragment;

/** Loads the app list off the main thread. */
public final class BackgroundTask implements Runnable {
    private final AppListFragment fragment;
    private final FragmentAppListBinding binding;

    public BackgroundTask(AppListFragment fragment, FragmentAppListBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public void run() {
        AppListFragment.callLoadAppList(fragment, binding);
    }
}
