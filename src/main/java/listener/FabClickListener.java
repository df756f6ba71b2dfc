package listener;

import android.view.View;

import com.app.cjrjk.AtlasActivity;

/** The picture set's floating button: back to the top of the list. */
public class FabClickListener implements View.OnClickListener {
    private final AtlasActivity activity;

    public FabClickListener(int selector, Object activity) {
        this.activity = (AtlasActivity) activity;
    }

    @Override
    public void onClick(View view) {
        activity.binding.rv.smoothScrollToPosition(0);
    }
}
