/*
 * Draws progress as a filled pie wedge inside a circle outline, reusing AnnularView's size, paint
 * and progress state.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A circle outline filled clockwise from the top as a pie slice.
 */
public class PieView extends AnnularView {

    public PieView(Context context) {
        super(context);
        // Half the ring's stroke width, so the outline is thin.
        mPaint.setStrokeWidth(mSize / 20f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(mOval, mPaint);
        float sweep = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0;
        mPaint.setStyle(Paint.Style.FILL);
        // useCenter true closes the arc through the centre, making a wedge rather than a ring
        // segment.
        canvas.drawArc(mOval, -90, sweep, true, mPaint);
    }
}
