/*
 * One click listener serves two screens, and an int picks which one. Selector 2 hands the click to
 * SearchActivity.bindSwitchButtonClick. Any other value opens the link held in FirstActivity's
 * config in whatever app views it.
 */
package callback;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.SearchActivity;

/** 1: the splash image opens the config's link; 2: the search screen's mode button opens the switch list. */
public class SwitchButtonClickListener implements View.OnClickListener {
    private final int selector;
    private final Object owner;

    public SwitchButtonClickListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Any selector other than 2 takes the splash path, so the owner must then be a
        // FirstActivity.
        if (selector == 2) {
            SearchActivity.bindSwitchButtonClick((SearchActivity) owner, view);
            return;
        }
        try {
            // The link is read from FirstActivity.config under a key from stringDecrypt.
            // String.valueOf turns a missing entry into the text "null" instead of throwing.
            Uri link = Uri.parse(String.valueOf(FirstActivity.config.get(FirstActivity.stringDecrypt("", 1))));
            ((FirstActivity) owner).startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (Exception e) {
            // Any failure here, such as no app being able to view the link, is only logged, and
            // the splash stays as it is.
            e.printStackTrace();
        }
    }
}
