/*
 * Sets the found-video dialog's button handlers once the dialog is shown, because AlertDialog
 * buttons are only available after show. The positive button dismisses the dialog and asks the
 * system to view the URL as video. The negative button dismisses it, queues an Aria download into
 * the public download folder under a name taken from the URL, then opens DownActivity.
 */
package task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.app.cjrjk.DownActivity;
import com.arialyy.aria.core.Aria;

import util.FileUtils;

/** The found video's dialog: play opens it outside, the other button downloads it. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final AlertDialog dialog;
    private final Context context;
    private final String url;

    public DialogShowListener(AlertDialog dialog, Context context, String url) {
        this.dialog = dialog;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
            dialog.dismiss();
            Aria.download(context).load(url).ignoreCheckPermissions().ignoreFilePathOccupy()
                    .setFilePath(FileUtils.getDownloadPath() + URLUtil.guessFileName(url, null, null)).create();
            context.startActivity(new Intent(context, DownActivity.class));
        });
    }
}
