/*
 * Shows a name, a text and an image taken from FirstActivity.config, plus a list built from
 * FirstActivity.task. When the button is pressed, the typed text is compared with one config
 * value; on a match a file under the app's private files directory is created or emptied, a toast
 * is shown and the screen closes, otherwise a different toast is shown. A second button opens an
 * address from the config through an intent whose action also comes from stringDecrypt.
 */
package com.app.cjrjk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cjrjk.adapter.TaskAdapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.databinding.ActivityTaskBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import util.FileUtils;
import utils.Utils;

public class TaskActivity extends BaseActivity<ActivityTaskBinding> {

    @Override
    public void initActivity(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.window_bg);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode != 33);
        // Pans the window rather than resizing it when the soft keyboard opens.
        immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        immersionBar.init();

        binding.back.setOnClickListener(view -> onBackPressed());
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);

        initData();
    }

    private void initData() {

        // String.valueOf turns a missing config entry into the text "null" instead of throwing.
        binding.name.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 1))));
        binding.content.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 1))));

        // SIZE_ORIGINAL makes Glide load the image at its full source size before centerCrop fits
        // it to the view; the 300 ms cross-fade is turned on explicitly.
        Glide.with(context)
                .load(String.valueOf(FirstActivity.config.get(stringDecrypt("", 1))))
                .centerCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .priority(Priority.IMMEDIATE)
                .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true)))
                .into(binding.img);

        binding.button.setOnClickListener(view -> {
            // Empty input only shows a toast and is never compared with the config value.
            if (TextUtils.isEmpty(binding.searchEdit.getText()))
                Toast.makeText(context, stringDecrypt("", 1), Toast.LENGTH_SHORT).show();
            else if (String.valueOf(binding.searchEdit.getText()).equals(String.valueOf(FirstActivity.config.get(stringDecrypt("", 1))))) {

                String filePath = getFilesDir() + stringDecrypt("", 1) + FirstActivity.config.get(stringDecrypt("", 1));
                // Parent directories are created first so that createNewFile has a folder to write
                // into; index > 0 skips the case where the only separator is the first character.
                int index = filePath.lastIndexOf(File.separator);
                if (index > 0) {
                    String dirPath = filePath.substring(0, index);
                    FileUtils.createDirs(dirPath);
                }

                File file = new File(filePath);

                try {
                    // A failed create is only logged; the FileWriter below creates the file anyway
                    // when its directory exists.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileWriter fileWriter = null;
                try {
                    // Append is false, so any existing content is replaced by the empty write.
                    fileWriter = new FileWriter(new File(filePath), false);
                    fileWriter.write("");
                    fileWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the writer even when write or flush throws.
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Toast.makeText(context, stringDecrypt("", 1), Toast.LENGTH_SHORT).show();

                // The screen closes whether or not the file was written, since IO errors above are
                // only logged.
                finish();

            } else {
                Toast.makeText(context, stringDecrypt("", 1), Toast.LENGTH_SHORT).show();
            }
        });

        /*
            RecyclerView
         */
        RecyclerView.ItemAnimator itemAnimator = new SlideInUpAnimator();    //插入动画
        // New rows slide up over 200 ms.
        itemAnimator.setAddDuration(200);                                          //动画间隔
        binding.rv.setItemAnimator(itemAnimator);

        // With a cache size of 9999, off-screen item views are kept up to that count instead of
        // being recycled.
        binding.rv.setItemViewCacheSize(9999);
        // The adapter is built over FirstActivity.task.
        BaseAdapter adapter = new TaskAdapter(FirstActivity.task);
        adapter.setOnItemClickListener((view, map, position) -> {
        });
        binding.rv.setAdapter(adapter);

        binding.button1.setOnClickListener(view -> {
            // Any failure, including no app that can handle the intent, is caught and only logged.
            try {
                Uri uri = Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 1))));
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("", 1));
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    // Decodes a hex-encoded string whose bytes are XOR-chained with a key derived from the given number
    public static String stringDecrypt(String s, int key) {
        try {
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int j = 0; j < length; j++) {
                int index = j * 2;
                int high = "".indexOf(chars[index]) << 4;
                bytes[j] = (byte) ("".indexOf(chars[index + 1]) | high);
            }
            // With the key 1 used throughout this class, the mask 1 ^ 0x16 is 0x17.
            byte mask = (byte) (key ^ 0x16);
            byte value = (byte) (bytes[0] ^ 0x72);
            bytes[0] = value;
            for (int j = 1; j < length; j++) {
                value = (byte) (value ^ bytes[j] ^ mask);
                bytes[j] = value;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Errors are logged and an empty string comes back, so UI text and map lookups get an
            // empty key rather than null.
            e.printStackTrace();
            return "";
        }
    }

}
