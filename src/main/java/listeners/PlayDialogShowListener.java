/*
 * Finishes a play sheet once it is on screen and keeps the slider and the player apart while the
 * user drags. Each public constructor turns one music fragment into a time formatter and a setter
 * for that fragment's own flag, syncSeekBar or tracking. On show the sheet is expanded, the label
 * formatter is set and this object is registered for slider touches. Touching the slider clears
 * the flag; letting go seeks the player to the slider value and sets the flag again.
 */
package listeners;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;

import androidx.annotation.NonNull;

import com.app.cjrjk.databinding.DialogMusicPlayBinding;
import com.app.cjrjk.fragment.MusicOneFragment;
import com.app.cjrjk.fragment.MusicTwoFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import java.util.function.Consumer;

/** Opens the play sheet all the way and joins its slider: the label shows the time, a drag holds the syncing and seeks on release. */
public final class PlayDialogShowListener implements DialogInterface.OnShowListener, Slider.OnSliderTouchListener {
    private final BottomSheetDialog dialog;
    private final DialogMusicPlayBinding binding;
    private final MediaPlayer player;
    private final LabelFormatter label;
    private final Consumer<Boolean> syncing;

    public PlayDialogShowListener(MusicOneFragment fragment, BottomSheetDialog dialog, DialogMusicPlayBinding binding) {
        // The slider's float value is cast to int before formatting, so any fraction is dropped.
        this(dialog, binding, fragment.mediaPlayer, value -> fragment.formatTime((int) value), sync -> fragment.syncSeekBar = sync);
    }

    public PlayDialogShowListener(MusicTwoFragment fragment, BottomSheetDialog dialog, DialogMusicPlayBinding binding) {
        this(dialog, binding, fragment.mediaPlayer, value -> fragment.formatTime((int) value), sync -> fragment.tracking = sync);
    }

    private PlayDialogShowListener(BottomSheetDialog dialog, DialogMusicPlayBinding binding, MediaPlayer player, LabelFormatter label, Consumer<Boolean> syncing) {
        this.dialog = dialog;
        this.binding = binding;
        this.player = player;
        this.label = label;
        this.syncing = syncing;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Looks up the sheet container by the material library's own bottom-sheet id inside
        // BottomSheetDialog.
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Expanded so the whole sheet shows at once rather than at its peek height.
        BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        binding.seekbar.setLabelFormatter(label);
        binding.seekbar.addOnSliderTouchListener(this);
    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        syncing.accept(false);
    }

    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // The slider runs in the player's own units, because PlayerPreparedListener sets valueTo
        // from getDuration in milliseconds. A value of 30000 therefore seeks to 30 s.
        player.seekTo((int) slider.getValue());
        // The flag is turned back on only after the seek has been issued.
        syncing.accept(true);
    }
}
