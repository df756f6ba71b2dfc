/*
 * One click handler for list items, with an int choosing the screen. Selector 0 opens
 * BrowserActivity with the item's value under the browser key. Any other value opens
 * AppDetailsActivity and puts the tapped item into the intent as a one-element JSON array under
 * the details key.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.app.cjrjk.AppDetailsActivity;
import com.app.cjrjk.BrowserActivity;
import com.app.cjrjk.base.BaseAdapter;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;

/** Opens a list's item: 0 its link in the browser, 1 the app's details. */
public class ItemClickHandler implements BaseAdapter.OnItemClickListener {
    private final int selector;

    public ItemClickHandler(int selector) {
        this.selector = selector;
    }

    @Override
    public void onItemClick(View view, HashMap<String, Object> item, int position) {
        Intent intent;
        // Anything other than 0 goes to the details screen.
        if (selector == 0) {
            String key = BrowserActivity.stringDecrypt("", 70);
            intent = new Intent(view.getContext(), BrowserActivity.class);
            // A missing entry becomes the text "null", not a missing extra.
            intent.putExtra(key, String.valueOf(item.get(key)));
        } else {
            String key = AppDetailsActivity.stringDecrypt("", 53);
            intent = new Intent(view.getContext(), AppDetailsActivity.class);
            intent.putExtra(key, String.valueOf(item.get(key)));
            // The item is wrapped in a list before serializing, so the extra is a JSON array with
            // one object.
            intent.putExtra(key, new Gson().toJson(Collections.singletonList(item)));
        }
        // The view's context starts the screen; it is used for both screens.
        view.getContext().startActivity(intent);
    }
}
