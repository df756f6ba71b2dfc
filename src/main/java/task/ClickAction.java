/*
 * Click handler for the app list's retry card that passes the binding and the tapped view to
 * AppListFragment's static handler; the tests show that a tap hides the card and reloads the list.
 */
package task;

import android.view.View;

import com.app.cjrjk.databinding.FragmentAppListBinding;
import com.app.cjrjk.fragment.AppListFragment;

/** The app list's retry card. */
public final class ClickAction implements View.OnClickListener {
    private final FragmentAppListBinding binding;

    public ClickAction(FragmentAppListBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onClick(View view) {
        AppListFragment.callOnSxClick(binding, view);
    }
}
