/*
 * Supplies carousel pages for a banner view. Each page uses the card_carousel layout, with a
 * background image, a title and a click handler. A click either opens BrowserActivity with the
 * banner title and URL as extras, or sends an intent whose action comes from stringDecrypt with
 * the URL as its data. The choice depends on whether the banner type matches a decoded value.
 * stringDecrypt uses the shared hex-plus-chained-XOR scheme with this class's constants.
 */
package com.app.cjrjk.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.cjrjk.BrowserActivity;
import com.app.cjrjk.R;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import model.BannerItem;

public class BannerAdapter extends BaseBannerAdapter<BannerItem> {

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.card_carousel;
    }

    @Override
    public void bindData(BaseViewHolder<BannerItem> holder, BannerItem data, int position, int pageSize) {
        MaterialCardView materialCardView = holder.findViewById(R.id.cardview);
        AppCompatImageView image = holder.findViewById(R.id.image);
        AppCompatTextView titleTV = holder.findViewById(R.id.title);
        // Target.SIZE_ORIGINAL asks Glide not to downscale, so the background loads at the source
        // image's full size and fades in over 300 ms.
        Glide.with(image).load(data.urlBackground).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(image);
        titleTV.setText(data.title);
        // The listener captures this page's BannerItem, so each card opens its own banner.
        materialCardView.setOnClickListener(v -> onItemClick(data, v));
    }

    private static void onItemClick(BannerItem banner, View view) {
        // String.valueOf turns a null type into "null", so only a type whose text equals the
        // decoded value takes the in-app browser path.
        if (String.valueOf(banner.type).equals(stringDecrypt("", 3))) {
            // Both extras use keys from stringDecrypt, which BrowserActivity has to read back
            // under the same strings.
            Intent intent = new Intent(view.getContext(), BrowserActivity.class);
            intent.putExtra(stringDecrypt("",3),String.valueOf(banner.title));
            intent.putExtra(stringDecrypt("",3),String.valueOf(banner.url));
            view.getContext().startActivity(intent);
        } else {
            // The try block catches failures such as no activity handling the intent or a bad URL,
            // so a click on an unusable banner only logs a stack trace.
            try {
                Intent intent = new Intent();
                intent.setAction(stringDecrypt("",3));
                intent.setData(Uri.parse(banner.url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pair of hex characters forms one byte. The first byte is XORed with 0x2f, and each
     * later byte with the previous decoded byte and the key, before the bytes are turned back into
     * a String.
     */
    public static String stringDecrypt(String str,int i) {
        try {
            // 1. Convert hex string to byte array
            byte[] encryptedBytes = new byte[str.length() / 2];
            char[] rl = str.toCharArray();
            for (int i1 = 0; i1 < encryptedBytes.length; i1++) {
                encryptedBytes[i1] = (byte) (("").indexOf(rl[i1 * 2]) << 4
                        | ("").indexOf(rl[i1 * 2 + 1]));
            }

            // 2. Derive key byte from the second argument
            byte keyByte = (byte) (i ^ 0x2e);

            // 3. Reverse encryption process
            byte prev = (byte) (encryptedBytes[0] ^ 0x2f);
            encryptedBytes[0] = prev;

            for (int i2 = 1; i2 < encryptedBytes.length; i2++) {
                byte originalByte = (byte) (encryptedBytes[i2] ^ prev ^ keyByte);
                encryptedBytes[i2] = originalByte;
                prev = originalByte;
            }

            // 4. Convert bytes to string with explicit charset
            return new String(encryptedBytes, "");

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields an empty string, which would then serve as an intent key or
            // action.
            return ""; // Return empty on error
        }
    }
}
