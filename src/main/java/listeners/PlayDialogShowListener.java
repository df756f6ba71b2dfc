package listeners;

import android.content.DialogInterface;
import android.view.View;

import com.app.cjrjk.databinding.DialogMusicPlayBinding;
import com.app.cjrjk.fragment.MusicOneFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Opens the play sheet all the way. */
public final class PlayDialogShowListener implements DialogInterface.OnShowListener {
    private final BottomSheetDialog dialog;

    public PlayDialogShowListener(MusicOneFragment fragment, BottomSheetDialog dialog, DialogMusicPlayBinding binding) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
