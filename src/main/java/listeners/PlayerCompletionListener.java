/*
 * Closes the sheet it was built with when the player reports the end of the song; the dismissal
 * then runs the sheet's dismiss listener, such as PlayDialogDismissListener's reset.
 */
package listeners;

import android.media.MediaPlayer;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Closes the play sheet when the song ends. */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final BottomSheetDialog dialog;

    public PlayerCompletionListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        dialog.dismiss();
    }
}
