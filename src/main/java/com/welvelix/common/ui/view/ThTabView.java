/*
 * Builds a vertical, centred tab with a 24dp icon above a single-line title; setters then change
 * visibility, colours, sizes and margins. The size and margin setters read the child's current
 * LinearLayout params, convert the dp value to pixels, and set the params back.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import app.util2.DensityUtils;

/**
 * A tab's custom view: an icon above a title, built in code. Sizes and margins are in dp, text
 * sizes in sp.
 */
public class ThTabView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;

    public ThTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        // The icon starts as a 24dp square; setIconSizeInDp later replaces both sides.
        addView(iconView, new LayoutParams(dp(24), dp(24)));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Every size and margin setter passes its value through here, so callers never give
        // pixels.
        return DensityUtils.dpToPxWithContext(getContext(), value);
    }

    public void hideIcon() {
        // GONE rather than INVISIBLE, so the icon also gives up its space and the title centres
        // alone.
        iconView.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setIcon(@DrawableRes int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setIconColorFilter(@ColorInt int color) {
        // SRC_IN keeps the icon's alpha shape and paints it entirely in the given colour.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setIconSizeInDp(int size) {
        // The cast holds because the constructor added the icon with LinearLayout params.
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = dp(size);
        params.height = dp(size);
        // Setting the params again is what requests a new layout; changing the fields alone would
        // not.
        iconView.setLayoutParams(params);
    }

    public void setTitleTextSizeInSp(int size) {
        // The size is read as sp, so it scales with the user's font size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMarginTopOfText(int margin) {
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.topMargin = dp(margin);
        titleView.setLayoutParams(params);
    }

    public void setMarginBottomOfText(int margin) {
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.bottomMargin = dp(margin);
        titleView.setLayoutParams(params);
    }

    public void setMarginTopOfIcon(int margin) {
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.topMargin = dp(margin);
        iconView.setLayoutParams(params);
    }
}
