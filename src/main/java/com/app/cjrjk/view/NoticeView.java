/*
 * A text view made to run as a marquee: one line, scrolling without end once setContent gives it
 * text.
 */
package com.app.cjrjk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A one-line notice that scrolls when it is longer than the screen. */
public class NoticeView extends AppCompatTextView {
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 is the framework's value for repeating the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    public void setContent(String content) {
        setText(content);
        // A marquee only runs while the view is selected, so setting the text alone would leave it
        // still.
        setSelected(true);
    }
}
