/*
 * Static helpers used across the app's screens, with no instance state apart from loadingDialog.
 * showLoading replaces that dialog on every call, and other code, such as TaskCallback, dismisses
 * it later. The remaining helpers turn dp and byte counts into pixels and text, reshape views,
 * slice strings and run view transitions. Reading a video frame blocks, so that helper belongs off
 * the main thread.
 */
package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.TransitionManager;

import com.app.cjrjk.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.transition.MaterialContainerTransform;

import java.util.HashMap;
import java.util.Locale;

/** The app's view, text and dialog helpers. */
public class Utils {
    /**
     * Shared by all callers; a second showLoading overwrites it, and the earlier dialog is no
     * longer reachable through it.
     */
    public static AlertDialog loadingDialog;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 24 dp at density 2.75 is 66.0,
        // plus 0.5 gives 66.5, truncated to 66 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Rounds a card's or a view's corners, given in dp clockwise from the top left. */
    public static void setCorners(Context context, View view, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        ShapeAppearanceModel shape = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, dp2px(context, topLeft))
                .setTopRightCorner(CornerFamily.ROUNDED, dp2px(context, topRight))
                .setBottomRightCorner(CornerFamily.ROUNDED, dp2px(context, bottomRight))
                .setBottomLeftCorner(CornerFamily.ROUNDED, dp2px(context, bottomLeft))
                .build();
        // A card keeps its own fill and is reshaped through its shape model.
        if (view instanceof MaterialCardView) {
            ((MaterialCardView) view).setShapeAppearanceModel(shape);
        } else {
            MaterialShapeDrawable background = new MaterialShapeDrawable(shape);
            // A plain colour background keeps its colour; any other background, or none, becomes a
            // white fill.
            int color = view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : Color.WHITE;
            background.setFillColor(ColorStateList.valueOf(color));
            view.setBackground(background);
        }
    }

    /** The text between the first {@code start} and the next {@code end}; an empty end reads to the end. */
    public static String substringBetween(String source, String start, String end) {
        // A missing start throws rather than returning null, so callers must catch
        // StringIndexOutOfBoundsException.
        int begin = source.indexOf(start);
        if (begin < 0) {
            throw new StringIndexOutOfBoundsException("no " + start);
        }
        begin += start.length();
        if (end.isEmpty()) {
            return source.substring(begin);
        }
        // The search for end starts after start, so an earlier end is skipped: for source
        // a=1;b=2;, start b= and end ; give 2.
        int stop = source.indexOf(end, begin);
        if (stop < 0) {
            throw new StringIndexOutOfBoundsException("no " + end);
        }
        return source.substring(begin, stop);
    }

    /**
     * Formats a byte count in binary units with one decimal: 1536 gives 1.5 KB and 1048576 gives
     * 1.0 MB, while counts below 1024 are shown as whole bytes.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Division stops at TB, so larger sizes stay in TB with a bigger number, for example
        // 2048.0 TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A frame of the video at the url; call it off the main thread. Null when none can be read. */
    public static Bitmap getVideoThumbnail(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The two-argument form with a header map, here empty, is the one that accepts network
            // URLs.
            retriever.setDataSource(url, new HashMap<>());
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // release runs on every path, and its own failure is only logged so it cannot replace
            // the result.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Shows the app's loading dialog and keeps it in {@link #loadingDialog} for the caller to dismiss. */
    public static void showLoading(Context context) {
        // Not cancellable, so it stays on screen until code dismisses it.
        loadingDialog = new MaterialAlertDialogBuilder(context)
                .setView(View.inflate(context, R.layout.dialog_loading, null))
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    /** A container transform from one view into another, inside root. */
    public static void morph(View root, View from, View to) {
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setStartView(from);
        transform.setEndView(to);
        // addTarget limits the transform to the end view, and the transparent scrim leaves the
        // rest of root undimmed.
        transform.addTarget(to);
        transform.setScrimColor(Color.TRANSPARENT);
        // Must come before the visibility changes: the transition records the current state and
        // animates the swap made afterwards. root must be a ViewGroup, or the cast throws.
        TransitionManager.beginDelayedTransition((ViewGroup) root, transform);
        from.setVisibility(View.INVISIBLE);
        to.setVisibility(View.VISIBLE);
    }

    // Decodes a hex-encoded, XOR-chained string
    public static String decode(String encrypted) {
        try {
            // Two input characters make one byte, so an odd trailing character is ignored.
            int length = encrypted.length() / 2;
            char[] chars = encrypted.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                bytes[index] = (byte) (("".indexOf(chars[pos]) << 4) | "".indexOf(chars[pos + 1]));
            }
            // Each output byte depends on the output byte before it, so the bytes are processed
            // strictly in order from the first.
            byte current = (byte) (bytes[0] ^ 0x2b);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ 0x31);
                bytes[index] = current;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Any failure is logged and gives an empty result instead of an exception.
            e.printStackTrace();
            return "";
        }
    }
}
