/*
 * A progress bar whose one colour call tints both the determinate ring and the indeterminate
 * spinner.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress bar: a spinner while indeterminate, a ring filled to the progress otherwise
 * (its layout gives the ring drawable).
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColor(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        // Both tint lists are set so the colour holds in whichever mode the bar is in or switches
        // to.
        setProgressTintList(tint);
        setIndeterminateTintList(tint);
    }
}
