/*
 * One click listener serves two screens, and an int picks which one. Selector 2 sends the click to
 * SearchActivity.bindSearchTextClick. Any other value treats the owner as the splash's
 * FirstActivity and leaves it for the main screen.
 */
package callback;

import android.content.Intent;
import android.view.View;

import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.MainActivity;
import com.app.cjrjk.SearchActivity;

/** 1: the splash's skip button goes on to the main screen; 2: the search screen's search text. */
public class SearchTextClickListener implements View.OnClickListener {
    private final int selector;
    private final Object owner;

    public SearchTextClickListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Any selector other than 2 takes the splash path, so the owner must then be a
        // FirstActivity or the cast throws.
        if (selector == 2) {
            SearchActivity.bindSearchTextClick((SearchActivity) owner, view);
            return;
        }
        FirstActivity activity = (FirstActivity) owner;
        // Cancelling first stops further countdown ticks, which at zero would press this button
        // again.
        activity.timer.cancel();
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish removes the splash from the back stack, so Back from the main screen doesn't
        // return to it.
        activity.finish();
    }
}
