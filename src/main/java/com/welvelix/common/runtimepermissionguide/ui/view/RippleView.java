/*
 * A horizontal LinearLayout that paints two effects under its children: a filled circle that grows
 * and fades as `fraction` goes from 0 to 1, and a stroked border whose alpha is set from outside.
 * The public flags `rippling` and `highlighting` switch each effect on. `setFraction` and
 * `setHlAlpha` store their value and request a redraw through `postInvalidate`. Both effects take
 * their color from the theme's primary color.
 */
package com.welvelix.common.runtimepermissionguide.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.market.ThemeUtils;

public class RippleView extends LinearLayout {
    private float fraction;

    private Paint ripplePaint;
    private Paint highlightPaint;
    private int color;
    private int highlightAlpha;

    public boolean rippling;
    public boolean highlighting;

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ripplePaint = new Paint();
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(20);
        // Read once at construction; the alpha byte of this color is the ripple's opacity at
        // fraction 0, and the highlight keeps only its RGB part.
        color = getResources().getColor(ThemeUtils.getPrimaryColorRes(context));
        highlightPaint.setColor(color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rippling) {
            // The circle is centred at two thirds of the width and mid-height. For example, width
            // 300 and height 90 give x = 600 / 3 = 200 and y = 45, so maxRadius is 200. At
            // fraction 0.5 with an opaque color, the radius is 100 and alpha is round(255 * 0.5) =
            // 128.
            float x = (getWidth() << 1) / 3f;
            float y = getHeight() / 2f;

            float maxRadius = Math.max(x, y);
            float radius = maxRadius * fraction;
            int alpha = Math.round((color >>> 24) * (1 - fraction));

            // The paint's color is saved and restored around the draw, so the shared paint never
            // keeps the faded alpha.
            int preColor = ripplePaint.getColor();
            ripplePaint.setColor((alpha << 24) | (0x00ffffff & color));
            canvas.drawCircle(x, y, radius, ripplePaint);
            ripplePaint.setColor(preColor);
        }

        if (highlighting) {
            int preColor = highlightPaint.getColor();
            // The highlight alpha replaces only the top byte of the stroke color. Only the low 8
            // bits of highlightAlpha survive the shift, so values are meant to be 0 to 255.
            highlightPaint.setColor(highlightAlpha << 24 | (0x00ffffff & preColor));
            canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
            highlightPaint.setColor(preColor);
        }

        // The children are drawn last, so both effects stay behind them.
        super.dispatchDraw(canvas);
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        postInvalidate();
    }

    public void setHlAlpha(int highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
        postInvalidate();
    }
}
