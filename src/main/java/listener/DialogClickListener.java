/*
 * Passes a click on the delete dialog's "delete with file" button to
 * DownAdapter.onDeleteWithFileClick, with the adapter, dialog and download entity it was built
 * with.
 */
package listener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.app.cjrjk.adapter.DownAdapter;
import com.arialyy.aria.core.common.AbsEntity;

/** Deletes a download together with its file. */
public final class DialogClickListener implements View.OnClickListener {
    private final DownAdapter adapter;
    private final AlertDialog dialog;
    private final AbsEntity entity;

    public DialogClickListener(DownAdapter adapter, AlertDialog dialog, AbsEntity entity) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is passed along so the handler can close it once it has deleted.
        DownAdapter.onDeleteWithFileClick(adapter, dialog, entity, view);
    }
}
