/*
 * Draws a switch shaped like a rounded track with a shadowed knob. The knob slides from the left
 * end to the right end as `progress` goes from 0 to 1. While it is animating and not `checked`, a
 * glow grows and fades at the centre. `reset` returns it to gray paints at progress 0.
 * `startAnimating` makes the next draws use the colors from the ToggleView attributes. Progress
 * and the public `checked` flag are driven from outside.
 */
package com.welvelix.common.runtimepermissionguide.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvelix.common.permissionguide.R;

public class ToggleView extends View {

    private Paint knobPaint, trackPaint, glowPaint;
    private int backgroundColor, buttonColor;
    public boolean checked;
    private boolean animating;
    private float progress;

    private int glowColor;

    private float density;

    public ToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        knobPaint = new Paint();

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ToggleView,
                0, 0);

        try {
            // These fallback colors are used when the layout leaves the attribute unset.
            buttonColor = a.getColor(R.styleable.ToggleView_colorButton, 0xff87d065);
            backgroundColor = a.getColor(R.styleable.ToggleView_colorBackground, 0xff5ba547);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading a color throws.
            a.recycle();
        }

        knobPaint.setAntiAlias(true);
        knobPaint.setColor(0xffb0b0b0);
        knobPaint.setShadowLayer(5.f, 3.f, 3.f, 0x80000000);
        // The software layer lets the knob's shadow be drawn, since hardware acceleration may not
        // render shadow layers on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, knobPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xff868686);

        glowPaint = new Paint();
        glowPaint.setColor(0x7787d065);
        glowColor = 0xffb0b0b0;

        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Restores the gray paints that onDraw replaced while animating.
     */
    public final void reset() {
        animating = false;
        checked = false;
        progress = 0;
        knobPaint.setColor(0xffb0b0b0);
        trackPaint.setColor(0xff868686);
        postInvalidate();
    }

    /**
     * Requests no redraw; the new colors appear on the next invalidate, normally from setProgress.
     */
    public final void startAnimating() {
        animating = true;
        progress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float h = getHeight();
        final float w = getWidth();

        // Once set, the colored paints stay until reset puts the gray back.
        if (animating) {
            trackPaint.setColor(backgroundColor);
            knobPaint.setColor(buttonColor);
        }

        // At density 2, width 100 and height 40: stroke is 20 and r is 10, so the track spans y 10
        // to 30 and x 30 to 70, with round caps of radius 10. The knob has radius 20 / 1.2 ≈ 16.7
        // and its centre moves from 30 to 70.
        float strokeWidth = 10 * density;
        float r = strokeWidth / 2;
        float y1 = (h - strokeWidth) / 2, y2 = h - y1;
        float x1 = (w - 4 * r) / 2, x2 = w - x1;
        float y = h / 2;

        canvas.drawCircle(x1, y, r, trackPaint);
        canvas.drawCircle(x2, y, r, trackPaint);
        canvas.drawRect(x1, y1, x2, y2, trackPaint);
        canvas.drawCircle(x1 + (w-2*x1)*progress, y, strokeWidth / 1.2f, knobPaint);

        if (animating && !checked) {
            // Opacity falls as the radius grows. At progress 0.5 and density 2, alpha is round(255
            // * 0.5) = 128 and the radius is 20, centred at the middle of the width.
            int alpha = Math.round((glowColor >>> 24) * (1 - progress));
            glowPaint.setColor((alpha << 24) | (glowColor & 0x00ffffff));
            canvas.drawCircle(w / 2, y, strokeWidth * 2 * progress, glowPaint);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
