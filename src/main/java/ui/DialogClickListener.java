/*
 * Reusable click handler that dismisses the bottom sheet given at construction; the play sheet's
 * close button uses it.
 */
package ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Closes a sheet. */
public final class DialogClickListener implements View.OnClickListener {
    private final BottomSheetDialog dialog;

    public DialogClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
