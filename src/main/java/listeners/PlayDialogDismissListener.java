package listeners;

import android.content.DialogInterface;

import com.app.cjrjk.fragment.MusicOneFragment;

/** Stops the song and its progress when the play sheet closes. */
public final class PlayDialogDismissListener implements DialogInterface.OnDismissListener {
    private final MusicOneFragment fragment;

    public PlayDialogDismissListener(MusicOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.handler.removeCallbacks(fragment.runnable);
        fragment.mediaPlayer.reset();
    }
}
