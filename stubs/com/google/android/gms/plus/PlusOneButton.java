// Stand-in for Google's +1 button (a sign-in/social service no registry here serves): a plain
// button showing "+1" on a solid colour; initialize keeps the URL as the view's tag.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xDD, 0x4B, 0x39));
    }

    public void initialize(String url, int requestCode) {
        setTag(url);
    }

    /** Sizes 0 to 3 run from small to tall, as the real button's. */
    public void setSize(int size) {
        setTextSize(12 + 4 * size);
    }

    /**
     * Ignored in this stub; the real button changes which annotation it displays.
     */
    public void setAnnotation(int annotation) {
    }
}
