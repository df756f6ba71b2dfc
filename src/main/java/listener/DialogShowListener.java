/*
 * Runs once a download's delete dialog is shown. It passes the adapter, the dialog and the
 * download entity to DownAdapter.onDeleteDialogShow, which sets up the buttons.
 */
package listener;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.cjrjk.adapter.DownAdapter;
import com.arialyy.aria.core.common.AbsEntity;

/** Wires the buttons of a download's delete dialog once it shows. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final DownAdapter adapter;
    private final AlertDialog dialog;
    private final AbsEntity entity;

    public DialogShowListener(DownAdapter adapter, AlertDialog dialog, AbsEntity entity) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.entity = entity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // An AlertDialog's buttons exist only once it is shown, which is why the wiring waits for
        // onShow.
        DownAdapter.onDeleteDialogShow(adapter, dialog, entity, dialogInterface);
    }
}
