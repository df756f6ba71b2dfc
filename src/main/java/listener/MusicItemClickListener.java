/*
 * Handles a tap on a song row by building a fresh bottom-sheet play dialog and pointing the
 * fragment's shared MediaPlayer at the row's source. The fragment owns the player, the handler,
 * the progress runnable and the seekBar field, and every listener wired here copies them from the
 * fragment when it is built. Playback begins only when the asynchronous preparation reports back,
 * through PlayerPreparedListener. It ends when the song completes and closes the sheet, or when
 * the sheet is dismissed, which resets the player.
 */
package listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.app.cjrjk.R;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.DialogMusicPlayBinding;
import com.app.cjrjk.fragment.MusicTwoFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.HashMap;

import listeners.PlayDialogDismissListener;
import listeners.PlayDialogShowListener;
import listeners.PlayerCompletionListener;
import listeners.PlayerPreparedListener;
import ui.DialogClickListener;
import utils.Utils;

/** Plays a song of the list in the fragment's own player, in the play sheet. */
public final class MusicItemClickListener implements BaseAdapter.OnItemClickListener {
    private final MusicTwoFragment fragment;

    public MusicItemClickListener(MusicTwoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, HashMap<String, Object> item, int position) {
        Context context = view.getContext();
        String key = MusicTwoFragment.stringDecrypt("", 50);
        // Each tap inflates a new layout and a new sheet, so no views carry over from the previous
        // song.
        DialogMusicPlayBinding dialogBinding = DialogMusicPlayBinding.inflate(LayoutInflater.from(context));
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        dialog.setContentView(dialogBinding.getRoot());
        // The show and dismiss listeners take the fragment's handler, runnable and player now, at
        // construction.
        dialog.setOnShowListener(new PlayDialogShowListener(fragment, dialog, dialogBinding));
        dialog.setOnDismissListener(new PlayDialogDismissListener(fragment));
        dialog.show();
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog_Animation);
        // Rounds only the top two corners, 24 dp each, and leaves the bottom edge square as it
        // meets the screen.
        Utils.setCorners(context, dialogBinding.getRoot(), 24, 24, 0, 0);
        dialogBinding.title.setText(String.valueOf(item.get(key)));
        dialogBinding.subTitle.setText(String.valueOf(item.get(key)));
        // This must come before the prepared listener is built below, because that listener copies
        // fragment.seekBar in its constructor; in the other order it would drive the previous
        // sheet's slider.
        fragment.seekBar = dialogBinding.seekbar;
        try {
            // reset puts the shared player back to idle, so setDataSource is accepted even while
            // an earlier song is still loaded or playing.
            fragment.mediaPlayer.reset();
            fragment.mediaPlayer.setDataSource(String.valueOf(item.get(key)));
            fragment.mediaPlayer.prepareAsync();
            fragment.mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(fragment));
            // The completion listener closes this sheet, and that dismissal then resets the player
            // through the dismiss listener.
            fragment.mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(dialog));
        } catch (IOException e) {
            // A source that cannot be set is only logged, and the sheet stays open with nothing
            // playing.
            e.printStackTrace();
        }
        dialogBinding.button1.setOnClickListener(new DialogClickListener(dialog));
    }
}
