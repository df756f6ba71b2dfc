/*
 * Binds Aria download tasks into a list of cards and turns taps into task commands. Each bind runs
 * handleProgress, which sets the button label, progress, icon, name, time and size text from the
 * entity's state. It also installs a DownloadClickListener that starts, resumes, stops or opens
 * the task depending on that state. mPositions maps each task key to its list index; the
 * constructor and the cancel path of updateState rebuild it, and setProgress and updateState use
 * it to find the row to refresh. A long press opens a dialog whose buttons remove the task, with
 * or without its file.
 */
package com.app.cjrjk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewbinding.ViewBinding;

import com.app.cjrjk.R;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ItemDownBinding;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.arialyy.aria.util.CommonUtil;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import listener.DialogClickListener;
import listener.DialogShowListener;

import theme.ThemeUtils;

import util.MimeTypes;
import utils.Utils;

public class DownAdapter extends BaseAdapter<AbsEntity> {

    /**
     * Maps a task key (URL for single downloads, group hash for groups) to its index in data. It
     * must be rebuilt whenever rows are removed, or later indexes point at the wrong row or past
     * the end.
     */
    private final Map<String,Integer> mPositions = new ConcurrentHashMap<>();

    public DownAdapter(List<AbsEntity> data) {
        // BaseAdapter takes an ArrayList, so the passed list must really be one; any other List
        // type throws ClassCastException here.
        super((ArrayList<AbsEntity>) data);
        int position = 0;
        // Indexes tasks in list order, so three entries get 0, 1 and 2; if two entries share a
        // key, the later index wins.
        for (AbsEntity d :data){
            mPositions.put(getKey(d), position);
            position++;
        }
    }

    @Override
    public Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType) {
        return ItemDownBinding.class;
    }

    @Override
    public void onBindView(ViewBinding itemBinding, AbsEntity entity, int position, int count, ArrayList<AbsEntity> itemlist) {
        // All row setup goes through handleProgress.
        handleProgress(itemBinding,entity);
    }

    @Override
    public int getItemViewType(int position, AbsEntity data) {
        // There is a single row layout, so every position shares view type 0.
        return 0;
    }

    /**
     * Scans the key set with equals and returns the stored index, or -1 when the key is absent. It
     * shares the adapter lock with setProgress and updateState.
     */
    private synchronized int indexItem(String key) {
        for (String d : mPositions.keySet()) {
            if (d.equals(key)) {
                return mPositions.get(d);
            }
        }
        return -1;
    }

    @SuppressLint({ "", "NotifyDataSetChanged", "ResourceAsColor" })
    private void handleProgress(ViewBinding viewBinding, AbsEntity data) {
        ItemDownBinding itemBinding = (ItemDownBinding) viewBinding;
        int state = data.getState();
        // 按任务状态设置按钮文字
        String text = "";
        // Each state branch assigns the button label; a state not listed leaves the label empty.
        if (state == IEntity.STATE_WAIT) {
            text = stringDecrypt("", 82);
        } else if (state == IEntity.STATE_OTHER || state == IEntity.STATE_FAIL) {
            text = stringDecrypt("", 82);
        } else if (state == IEntity.STATE_STOP) {
            text = stringDecrypt("", 82);
        } else if (state == IEntity.STATE_PRE || state == IEntity.STATE_POST_PRE || state == IEntity.STATE_RUNNING) {
            text = stringDecrypt("", 82);
        } else if (state == IEntity.STATE_COMPLETE) {
            // A completed task shows a full, hidden bar and sends its file or group folder to the
            // media scanner; the callback broadcasts an intent carrying the scanned URI. The cast
            // requires context to be an Activity.
            text = stringDecrypt("", 82);
            itemBinding.progressBar.setProgress(100);
            itemBinding.progressBar.setVisibility(View.INVISIBLE);
            String filePath = isSimpleDownload(data) ? ((DownloadEntity) data).getFilePath() : ((DownloadGroupEntity) data).getDirPath();
            // 通知系统媒体库扫描该文件
            MediaScannerConnection.scanFile(
                    (Activity) context,
                    new String[]{filePath},
                    null,
                    (path, uri) -> {
                        Intent intent = new Intent(stringDecrypt("", 82));
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    }
            );
        }
        // Percentage example: 30 of 120 bytes gives 30*100/120 = 25. Multiplying before dividing
        // keeps integer precision, and a size of 0 yields 0 instead of dividing by zero.
        long len = data.getFileSize();
        long current = data.getCurrentProgress();
        int p;
        if (len == 0) {
            p = 0;
        } else {
            p = (int) (current * 100 / len);
        }
        itemBinding.button.setText(text);
        itemBinding.progressBar.setProgress(p);
        try {

            // getStr chooses the icon. Two marker values load a padded, tinted built-in drawable
            // on a primary-colour card, and any other value is loaded by Glide as an image source
            // with no padding or tint. Every branch resets padding, tint and card colour because
            // row views are reused. A null value ends in the catch and leaves the previous icon.
            if (data.getStr().equals(stringDecrypt("", 82))) {
                itemBinding.imageview1.setPadding(Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f));
                itemBinding.iconCard.setCardBackgroundColor(ThemeUtils.resolveColor(context, R.attr.colorPrimary, R.color.primary));
                itemBinding.imageview1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.card_bg)));
                Glide.with(context).load(R.drawable.ic_file_apk).into(itemBinding.imageview1);
            } else if (data.getStr().equals(stringDecrypt("", 82))) {
                itemBinding.imageview1.setPadding(Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f),
                        Utils.dp2px(context,14f));
                itemBinding.iconCard.setCardBackgroundColor(ThemeUtils.resolveColor(context, R.attr.colorPrimary, R.color.primary));
                itemBinding.imageview1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.card_bg)));
                Glide.with(context).load(R.drawable.ic_file_other).into(itemBinding.imageview1);
            } else {
                itemBinding.imageview1.setPadding(Utils.dp2px(context,0f),
                        Utils.dp2px(context,0f),
                        Utils.dp2px(context,0f),
                        Utils.dp2px(context,0f));
                itemBinding.iconCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_bg));
                itemBinding.imageview1.setImageTintList(null);
                Glide.with(context).load(data.getStr()).into(itemBinding.imageview1);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // A new listener per bind holds this entity, so a click acts on the state it had at bind
        // time.
        View.OnClickListener onClickListener = new DownloadClickListener(data);
        itemBinding.button.setOnClickListener(onClickListener);
        // Single downloads show their file name, groups their alias.
        String name = isSimpleDownload(data) ? ((DownloadEntity) data).getFileName() : ((DownloadGroupEntity) data).getAlias();
        itemBinding.name.setText(name);
        Date date = new Date(data.getCompleteTime());
        DateFormat format = new SimpleDateFormat(stringDecrypt("", 82));
        itemBinding.speed.setText(format.format(date));
        // Matching the label text separates completed rows from the rest. Completed rows show the
        // total size and the completion time; other rows show current size over total and hide the
        // time.
        if (text.equals(stringDecrypt("", 82))) {
            itemBinding.fileSize.setText(CommonUtil.formatFileSize(data.getFileSize()));
            itemBinding.speed.setVisibility(View.VISIBLE);
        } else {
            itemBinding.fileSize.setText( covertCurrentSize(current) + stringDecrypt("", 82) + CommonUtil.formatFileSize(len));
            itemBinding.speed.setVisibility(View.INVISIBLE);
        }
        // The buttons start without handlers because AlertDialog buttons exist only after show;
        // DialogShowListener receives the dialog and entity at that point. Returning false leaves
        // the long press unconsumed.
        itemBinding.cardview.setOnLongClickListener(v -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(stringDecrypt("", 82), null)
                    .setNegativeButton(stringDecrypt("", 82), null);
            final AlertDialog dialog = builder.create();
            dialog.setTitle(stringDecrypt("", 82));
            dialog.setMessage(stringDecrypt("", 82));
            dialog.setOnShowListener(new DialogShowListener(this, dialog, data));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

            return false;
        });
    }

    private boolean isSimpleDownload(AbsEntity task) {
        return task instanceof DownloadEntity;
    }

    /**
     * Builds the same key that fills mPositions; entities of any other type get an empty key.
     */
    private String getKey(AbsEntity absEntity) {
        if (absEntity instanceof DownloadEntity) {
            return ((DownloadEntity) absEntity).getUrl();
        } else if (absEntity instanceof DownloadGroupEntity) {
            return ((DownloadGroupEntity) absEntity).getGroupHash();
        }
        return "";
    }

    /**
     * Replaces the row found by entity.getKey() in place and passes the entity as a payload for a
     * partial rebind. Unknown keys and indexes at or past the list size are ignored.
     */
    public synchronized void setProgress(AbsEntity entity) {
        int index = indexItem(entity.getKey());
        if (index == -1 || index >=data.size()) {
            return;
        }
        data.set(index,entity);
        notifyItemChanged(index,entity);
    }

    @SuppressLint("NotifyDataSetChanged")
    public synchronized void updateState(AbsEntity entity) {
        // A cancelled task is removed by equality. Every later row then shifts up one, so all
        // indexes are recomputed before a full refresh.
        if (entity.getState() == IEntity.STATE_CANCEL){
            data.remove(entity);
            mPositions.clear();
            int position = 0;
            for (AbsEntity d :data){
                mPositions.put(getKey(d), position);
                position++;
            }
            notifyDataSetChanged();
            return;
        }
        // Any other state change replaces the row found by the adapter's own key.
        String key = getKey(entity);
        int index = indexItem(key);
        if (index == -1 || index >= data.size()) {
            return;
        }
        data.set(index,entity);
        notifyItemChanged(index);
    }


    /**
     * Dismisses the dialog, drops the row, then cancels with delete=true, so Aria also removes the
     * downloaded file.
     */
    private void deleteAndCancelFile(AlertDialog dialog, AbsEntity data, View v) {
        dialog.dismiss();
        this.data.remove(data);
        notifyDataSetChanged();
        cancel(data,true);
    }

    private void  cancel(AbsEntity data ,boolean delete){
        // An id of -1 means there is no Aria task to act on.
        if (data == null || data.getId() == -1) {
            return;
        }
        // 任务类型：3 FTP，4 FTP 文件夹，1/7 HTTP，2 任务组
        int type = data.getTaskType();
        // Each task type needs its matching Aria loader; types not listed fall through with no
        // action.
        if (type == ITaskWrapper.D_FTP) {
            Aria.download(context).loadFtp(data.getId())
                    .ignoreCheckPermissions()
                    .cancel(delete);
        } else if (type == ITaskWrapper.D_FTP_DIR) {
            Aria.download(context).loadFtpDir(data.getId())
                    .ignoreCheckPermissions()
                    .cancel(delete);
        } else if (type == ITaskWrapper.D_HTTP || type == ITaskWrapper.M3U8_VOD) {
            Aria.download(context).load(data.getId())
                    .ignoreCheckPermissions()
                    .cancel(delete);
        } else if (type == ITaskWrapper.DG_HTTP) {
            Aria.download(context).loadGroup(data.getId())
                    .ignoreCheckPermissions()
                    .cancel(delete);
        }

    }

    private void stop(AbsEntity data){
        // Uses the same id guard as cancel.
        if (data == null || data.getId() == -1) {
            return;
        }
        int type = data.getTaskType();
        if (type == ITaskWrapper.D_FTP) {
            Aria.download(context).loadFtp(data.getId())
                    .ignoreCheckPermissions()
                    .stop();
        } else if (type == ITaskWrapper.D_FTP_DIR) {
            // FTP 文件夹任务在此不处理
        } else if (type == ITaskWrapper.D_HTTP || type == ITaskWrapper.M3U8_VOD) {
            Aria.download(context).load(data.getId())
                    .ignoreCheckPermissions()
                    .stop();
        } else if (type == ITaskWrapper.DG_HTTP) {
            Aria.download(context).loadGroup(data.getId())
                    .ignoreCheckPermissions()
                    .stop();
        }
    }

    private void resume(AbsEntity data){
        // There is no id guard here; the click listener calls this only when the id is not
        // negative.
        int type = data.getTaskType();
        if (type == ITaskWrapper.D_FTP) {
            Aria.download(context).loadFtp(data.getId())
                    .ignoreCheckPermissions()
                    .resume(true);
        } else if (type == ITaskWrapper.D_FTP_DIR) {
            Aria.download(context).loadFtpDir(data.getId())
                    .ignoreCheckPermissions()
                    .resume(true);
        } else if (type == ITaskWrapper.D_HTTP || type == ITaskWrapper.M3U8_VOD) {
            Aria.download(context).load(data.getId())
                    .ignoreCheckPermissions()
                    .resume(true);
        } else if (type == ITaskWrapper.DG_HTTP) {
            Aria.download(context).loadGroup(data.getId())
                    .ignoreCheckPermissions()
                    .resume(true);
        }
    }

    /**
     * Creates a new Aria task from getKey() instead of an id, because the entity has no id yet;
     * groups are recreated from their URL list.
     */
    private void start(AbsEntity data){
        int type = data.getTaskType();
        if (type == ITaskWrapper.D_FTP) {
            Aria.download(context).loadFtp(data.getKey())
                    .ignoreCheckPermissions()
                    .create();
        } else if (type == ITaskWrapper.D_FTP_DIR) {
            // FTP 文件夹任务在此不处理
        } else if (type == ITaskWrapper.D_HTTP || type == ITaskWrapper.M3U8_VOD) {
            Aria.download(context).load(data.getKey())
                    .ignoreCheckPermissions()
                    .create();
        } else if (type == ITaskWrapper.DG_HTTP) {
            Aria.download(context).loadGroup(((DownloadGroupEntity)data).getUrls())
                    .ignoreCheckPermissions()
                    .create();
        }
    }

    private void showDeleteDialog(AlertDialog dialog, AbsEntity data, DialogInterface v) {
        // Runs once the dialog is shown, when its buttons exist. Positive removes the row and
        // cancels with delete=false, keeping the file; negative goes to DialogClickListener.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> {
            dialog.dismiss();
            this.data.remove(data);
            notifyDataSetChanged();
            cancel(data,false);
        });

        b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new DialogClickListener(this, dialog, data));
    }

    /**
     * Reads the input two characters at a time, taking each character's position in a lookup
     * alphabet as the high and low nibble, so 2n characters give n bytes. The first byte is XORed
     * with a fixed value. Each later byte is XORed with the previous decoded byte and a mask
     * derived from key. The bytes are then decoded with a named charset. Any exception prints the
     * trace and returns an empty string.
     */
    public static String stringDecrypt(String encodedString, int key) {
        try {
            int len = encodedString.length() / 2;
            char[] charciphertext = encodedString.toCharArray();

            // 将字符串表示的16进制数据转为字节数组
            byte[] data = new byte[len];
            for (int index = 0; index < len; index++) {
                data[index] = (byte) ((("".indexOf(charciphertext[index * 2]) << 4) | (""
                        .indexOf(charciphertext[index * 2 + 1]))));
            }
            // 预设密钥，基于异或的解密算法
            byte keyMask = (byte) (key ^ 0x12);

            // 异或解密处理
            byte r = (byte) (data[0] ^ 4);
            data[0] = r;
            for (int i =1; i < len; ++i) {
                r = (byte) (r ^ data[i] ^ keyMask);
                data[i] = r;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A static entry point that forwards to the private delete-with-file step on the given adapter
     * instance.
     */
    public static void onDeleteWithFileClick(DownAdapter instance, AlertDialog dialog, AbsEntity data, View v) {
        instance.deleteAndCancelFile(dialog, data, v);
    }

    /**
     * A static entry point that forwards to showDeleteDialog on the given adapter instance.
     */
    public static void onDeleteDialogShow(DownAdapter instance, AlertDialog dialog, AbsEntity data, DialogInterface v) {
        instance.showDeleteDialog(dialog, data, v);
    }

    private String covertCurrentSize(long current){
        // A negative progress value gets fixed text instead of a formatted size.
        if (current < 0) {
            return stringDecrypt("", 82);
        }
        return CommonUtil.formatFileSize(current);
    }

    /**
     * 点击
     */
    public final class DownloadClickListener implements View.OnClickListener {
        /**
         * The entity is captured at bind time, and its state is read from it on each click.
         */
        public final AbsEntity entity;

        public DownloadClickListener( AbsEntity entity) {
            this.entity = entity;
        }

        @Override
        public final void onClick(View v) {
            AbsEntity data = this.entity;
            int state = data.getState();
            // Waiting, other, failed, stopped and preparing states all act as "go". A negative id
            // means no Aria task exists yet, so one is created; otherwise the existing task
            // resumes.
            if (state == IEntity.STATE_WAIT || state == IEntity.STATE_OTHER || state == IEntity.STATE_FAIL || state == IEntity.STATE_STOP || state == IEntity.STATE_PRE || state == IEntity.STATE_POST_PRE) {
                if (data.getId()<0){
                    start(data);
                    return;
                }
                resume(data);
            } else if (state == IEntity.STATE_RUNNING) {
                // A running task is paused.
                stop(data);
            } else if (state == IEntity.STATE_COMPLETE) {
                // A completed task's file (or group folder) is opened in an external app, with the
                // intent type set from MimeTypes for that path.
                String filePath = isSimpleDownload(data) ? ((DownloadEntity)data).getFilePath() : ((DownloadGroupEntity) data).getDirPath();
                try {
                    File file = new File(filePath);
                    Uri apkUri;

                    // 适配Android 7.0+的FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        apkUri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + Utils.decode(""), // 需和Manifest中的authorities一致
                                file
                        );
                    } else {
                        apkUri = Uri.fromFile(file);
                    }

                    // 临时授予读取权限
                    context.grantUriPermission(
                            context.getPackageName(),
                            apkUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );

                    // 构建Intent
                    Intent intent = new Intent(Utils.decode(""));
                    intent.addCategory(Utils.decode(""));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非Activity启动需添加
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(
                            apkUri,
                            MimeTypes.getMimeType(filePath)
                    );

                    // Any failure, such as no app matching the type or a path outside the
                    // FileProvider roots, is printed and ignored.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
