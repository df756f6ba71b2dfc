/*
 * Cleans up when a play sheet closes, for either music fragment. It cancels the fragment's pending
 * progress runnable and resets the shared player. Handler, runnable and player are copied from the
 * fragment when the listener is built, so later changes to those fragment fields are not seen
 * here.
 */
package listeners;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;

import com.app.cjrjk.fragment.MusicOneFragment;
import com.app.cjrjk.fragment.MusicTwoFragment;

/** Stops the song and its progress when the play sheet closes. */
public final class PlayDialogDismissListener implements DialogInterface.OnDismissListener {
    private final Handler handler;
    private final Runnable runnable;
    private final MediaPlayer player;

    public PlayDialogDismissListener(MusicOneFragment fragment) {
        this(fragment.handler, fragment.runnable, fragment.mediaPlayer);
    }

    public PlayDialogDismissListener(MusicTwoFragment fragment) {
        this(fragment.handler, fragment.runnable, fragment.mediaPlayer);
    }

    private PlayDialogDismissListener(Handler handler, Runnable runnable, MediaPlayer player) {
        this.handler = handler;
        this.runnable = runnable;
        this.player = player;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The queued progress update is removed first, so it does not run against a player that is
        // being reset.
        handler.removeCallbacks(runnable);
        // reset stops playback and drops the source, so the next tap can set a new one.
        player.reset();
    }
}
