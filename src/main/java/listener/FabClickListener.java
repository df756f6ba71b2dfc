/*
 * Makes the picture set's floating button scroll AtlasActivity's list smoothly back to its first
 * item.
 */
package listener;

import android.view.View;

import com.app.cjrjk.AtlasActivity;

/** The picture set's floating button: back to the top of the list. */
public class FabClickListener implements View.OnClickListener {
    private final AtlasActivity activity;

    public FabClickListener(AtlasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.binding.rv.smoothScrollToPosition(0);
    }
}
