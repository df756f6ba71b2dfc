/*
 * Runs when the app list fails to load, stopping the refresh indicator and revealing the retry
 * layout; it touches views, so it belongs on the main thread.
 */
package listener;

import android.view.View;

import com.app.cjrjk.databinding.FragmentAppListBinding;

/** Ends a refresh that brought no list and shows the retry card. */
public final class UiTask implements Runnable {
    private final FragmentAppListBinding binding;

    public UiTask(FragmentAppListBinding binding) {
        this.binding = binding;
    }

    @Override
    public void run() {
        // false marks the refresh as unsuccessful.
        binding.srl.finishRefresh(false);
        binding.layout.setVisibility(View.VISIBLE);
    }
}
