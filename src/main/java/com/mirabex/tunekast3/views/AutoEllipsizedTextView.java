/*
 * Fits the line count to the view's own height after layout instead of using a fixed maxLines. The
 * ellipsis is set up first, and each call to setTextWithEllipsizing posts one fitting pass.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows as many whole lines of its text as its height holds and ends the last
 * one with an ellipsis.
 */
public class AutoEllipsizedTextView extends TextView {

    public AutoEllipsizedTextView(Context context) {
        super(context);
    }

    public AutoEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWithEllipsizing(String text) {
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
        // The height is known only after layout, so the line count is fitted then.
        post(new Runnable() {
            @Override
            public void run() {
                // Example: a 100 px height with 10 px padding top and bottom and 24 px lines gives
                // 80 / 24 = 3 lines. A height smaller than one line still keeps one line, and a
                // zero height leaves maxLines as it was.
                int available = getHeight() - getPaddingTop() - getPaddingBottom();
                if (getLineHeight() > 0 && available > 0) {
                    setMaxLines(Math.max(1, available / getLineHeight()));
                }
            }
        });
    }
}
