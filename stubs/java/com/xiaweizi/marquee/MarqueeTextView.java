/*
 * Stand-in for the xiaweizi MarqueeTextView library, which Maven Central does not serve: a
 * one-line TextView whose text scrolls horizontally, using TextView's own marquee (ellipsize
 * MARQUEE, repeated without end, running while the view is selected).
 */
package com.xiaweizi.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** Starts scrolling from the beginning of the text. */
    public void startScroll() {
        setSelected(false);
        setSelected(true);
    }

    /** Goes on scrolling after stopScroll. */
    public void resumeScroll() {
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }
}
