/*
 * Draws a short text, centred in both directions, with its own Paint in one colour. It doesn't use
 * a TextView's layout. The text is a public field read in onDraw, and setTextColor repaints with a
 * new colour.
 */
package com.app.cjrjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A small label drawn in one colour over an app's entry. */
public class TagView extends View {
    public String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 is scaled by scaledDensity, so the size follows the user's font scale. For example,
        // at 2.0 the text is 24 px.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            // ascent is negative, so this puts the glyphs' middle at the view's middle. For
            // example, with height 40, ascent -20 and descent 5, the baseline is (40 + 20 - 5) / 2
            // = 27.5.
            canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
