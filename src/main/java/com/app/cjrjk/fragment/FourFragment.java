/*
 * Fills a tab from two static sources in FirstActivity: the config map supplies the header texts
 * and the share text, and the fourItem list supplies four item rows at indices 0 to 3. Buttons
 * open DownActivity, share config text through a chooser, or resolve a storage path and then run a
 * TaskCallback on a new thread. Tapping an item row opens BrowserActivity or fires an intent with
 * a parsed Uri, depending on a field of that row's map. All map keys, actions, extras and types
 * come from stringDecrypt, and both static sources must be filled before onInitView runs.
 */
package com.app.cjrjk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.BrowserActivity;
import com.app.cjrjk.DownActivity;
import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentFourBinding;

import storage.StoragePaths;
import utils.Utils;
import util.TaskCallback;

public class FourFragment extends BaseFragment<FragmentFourBinding> {
    /**
     * Set to the result of StoragePaths.getPath each time the download button is tapped; it is
     * public, so code outside this class can read it.
     */
    public String str;

    @Override
    public void onInitView(Bundle savedInstanceState, FragmentFourBinding binding, FragmentActivity mActivity) {
        // String.valueOf turns a missing config entry into the text "null" rather than throwing,
        // but config itself must be non-null because these lines sit outside the try.
        binding.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        binding.subtitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        binding.name.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        binding.content.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        binding.size.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        Utils.setCorners(context, binding.cardOne, 12, 12, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
        binding.one.setOnClickListener(this::onOpenDownClick);
        binding.two.setOnClickListener(this::onShareConfigClick);
        binding.three.setOnClickListener(this::onDownloadClick);
        // The rows are filled in order, so a short list fills only a prefix of them: with two
        // entries, get(2) throws on the third row, rows one and two get text and listeners, and
        // rows three and four keep their layout defaults with no click handler.
        try {
            binding.oneName.setText(String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))));
            binding.oneContent.setText(String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))));
            binding.itemOne.setOnClickListener(this::onItemOneClick);
            binding.twoName.setText(String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))));
            binding.twoContent.setText(String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))));
            binding.itemTwo.setOnClickListener(this::onItemTwoClick);
            binding.threeName.setText(String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))));
            binding.threeContent.setText(String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))));
            binding.itemThree.setOnClickListener(this::onItemThreeClick);
            binding.fourName.setText(String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))));
            binding.fourContent.setText(String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))));
            binding.itemFour.setOnClickListener(this::onItemFourClick);
        }catch (IndexOutOfBoundsException | NullPointerException e){
            e.printStackTrace();
        }
        // Attached after the try, so the icon still works when the item rows fail to load.
        binding.iconCard.setOnClickListener(this::onShareClick);

    }


    @Override
    public void lazyLoad() {
    }

    /**
     * Builds a two-stop gradient running from top-left to bottom-right; Color.parseColor throws
     * IllegalArgumentException for a colour string it cannot parse.
     */
    private void setGradientDrawable(View view, String startColor, String endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.parseColor(startColor),
                        Color.parseColor(endColor)
                }
        );
        view.setBackground(gradientDrawable);
    }
    /**
     * Wraps the config text in an intent and shows a chooser so the user picks the receiving app;
     * it builds the same intent with the same calls as onShareConfigClick.
     */
    private void onShareClick(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(stringDecrypt("",104));
        shareIntent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        shareIntent.setType(stringDecrypt("",104));
        startActivity(Intent.createChooser(shareIntent, stringDecrypt("",104)));
    }
    private void onOpenDownClick(View view) {
        startActivity(new Intent(context, DownActivity.class));
    }
    /**
     * A field of entry 0 is compared with a decoded string: on a match BrowserActivity opens with
     * two extras copied from the entry, otherwise the field is parsed as a Uri and sent out with a
     * decoded action. Only the else branch is in a try, so a failed external launch is logged,
     * while the lookup before it relies on entry 0 existing, as attaching this listener already
     * required.
     */
    private void onItemOneClick(View view) {
        if (String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))).equals(stringDecrypt("",104)))
        {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(stringDecrypt("",104),String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))));
            intent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))));
            startActivity(intent);
        }else
        {
            try {
                Uri uri = Uri.parse(String.valueOf(FirstActivity.fourItem.get(0).get(stringDecrypt("",104))));
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("",104));
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same routing as onItemOneClick, applied to entry 1 of fourItem.
     */
    private void onItemTwoClick(View view) {
        if (String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))).equals(stringDecrypt("",104)))
        {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(stringDecrypt("",104),String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))));
            intent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))));
            startActivity(intent);
        }else
        {
            try {
                Uri uri = Uri.parse(String.valueOf(FirstActivity.fourItem.get(1).get(stringDecrypt("",104))));
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("",104));
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Same routing as onItemOneClick, applied to entry 2 of fourItem.
     */
    private void onItemThreeClick(View view) {
        if (String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))).equals(stringDecrypt("",104)))
        {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(stringDecrypt("",104),String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))));
            intent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))));
            startActivity(intent);
        }else
        {
            try {
                Uri uri = Uri.parse(String.valueOf(FirstActivity.fourItem.get(2).get(stringDecrypt("",104))));
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("",104));
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private void onShareConfigClick(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(stringDecrypt("",104));
        shareIntent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.config.get(stringDecrypt("",104))));
        shareIntent.setType(stringDecrypt("",104));
        startActivity(Intent.createChooser(shareIntent, stringDecrypt("",104)));
    }
    /**
     * Same routing as onItemOneClick, applied to entry 3 of fourItem.
     */
    private void onItemFourClick(View view) {
        if (String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))).equals(stringDecrypt("",104)))
        {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(stringDecrypt("",104),String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))));
            intent.putExtra(stringDecrypt("",104), String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))));
            startActivity(intent);
        }else
        {
            try {
                Uri uri = Uri.parse(String.valueOf(FirstActivity.fourItem.get(3).get(stringDecrypt("",104))));
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("",104));
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The path is resolved first; if that throws, the exception is rethrown unchecked, so no
     * loading indicator appears and no task starts. On success the loading indicator is shown and
     * TaskCallback.execute runs on a new plain thread, not on the UI thread.
     */
    private void onDownloadClick(View view) {
        try {
            str=StoragePaths.getPath(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Utils.showLoading(context);
        TaskCallback task = new TaskCallback(context) {
        };
        new Thread(task::execute).start();
    }

    /**
     * Turns the text s into bytes two characters at a time, unmixes them with a chained XOR keyed
     * by k, and builds a String with a named charset. Any exception is logged and gives an empty
     * string.
     */
    public static String stringDecrypt(String s, int k) {
        try {
            int n = s.length() / 2;
            char[] h = s.toCharArray(); byte[] a = new byte[n];
            // The position of the first character in the alphabet string gives the high four bits
            // and the second gives the low four bits; n = length / 2, so an odd trailing character
            // is ignored.
            for (int i = 0; i < n; i++) a[i] = (byte)(("".indexOf(h[2*i]) << 4) | "".indexOf(h[2*i+1]));
            // For k = 104, which is 0x68, t becomes 0, so the chain below reduces to a[i-1] ^
            // a[i].
            byte t = (byte)(k ^ 0x68);
            a[0] = (byte)(a[0] ^ 0x74);
            // Each byte uses the already unmixed byte before it, so the loop must run left to
            // right: a first raw byte 0x10 becomes 0x10 ^ 0x74 = 0x64, and a next raw byte 0x20
            // with t = 0 becomes 0x64 ^ 0x20 = 0x44.
            for (int i = 1; i < n; i++) { a[i] = (byte)(a[i-1] ^ a[i] ^ t); }
            return new String(a, "");
        } catch (Exception e) { e.printStackTrace(); return ""; }
    }
}
