/*
 * Draws a red dot with a white ring at the top right of a radio button while changeTipStatus(true)
 * is in force. Size, offsets and ring width are kept in pixels, and each setter triggers a redraw.
 */
package com.selvora.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button with a red dot at its top right corner while its tip is on.
 */
public class TipRadioButton extends RadioButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int diam;
    private int top;
    private int right;
    private int border;
    private boolean tip;

    public TipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The defaults are an 8 dp diameter, no offsets, and a ring of density cast to int, about
        // 1 dp wide.
        updateTipsSize((int) (8 * density), 0, 0);
        border = (int) density;
    }

    public void updateTipsSize(int diam, int top, int right) {
        this.diam = diam;
        this.top = top;
        this.right = right;
        invalidate();
    }

    public void setBorderSize(int border) {
        this.border = border;
        invalidate();
    }

    public int getDiamValue() {
        return diam;
    }

    public int getTopValue() {
        return top;
    }

    public int getRightValue() {
        return right;
    }

    public int getBorderSize() {
        return border;
    }

    public void changeTipStatus(boolean tip) {
        this.tip = tip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!tip) return;
        float radius = diam / 2f;
        // The ring's outer edge touches the top and right edges, less the offsets. At density 2
        // the radius is 8 and the border 2, so the centre sits 10 px in from the right and 10 px
        // down.
        float cx = getWidth() - right - radius - border;
        float cy = top + radius + border;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius + border, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
