package listener;

import com.app.cjrjk.fragment.MusicTwoFragment;

/** Opens a song list's link in the browser. */
public final class MusicItemClickListener extends ItemClickHandler {
    public MusicItemClickListener(MusicTwoFragment fragment) {
        super(0);
    }
}
