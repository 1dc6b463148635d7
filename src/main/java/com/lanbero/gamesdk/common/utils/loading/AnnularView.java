/*
 * Draws a determinate progress ring that grows clockwise from twelve o'clock; setProgress stores
 * the value and asks for a redraw, and onDraw turns progress out of mMax into an arc angle.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring drawn clockwise from the top as progress grows.
 */
public class AnnularView extends View implements Determinate {

    /**
     * The paint, oval, size and progress fields are package-visible so PieView reuses them with
     * its own drawing.
     */
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF mOval = new RectF();
    final int mSize;
    int mMax = 100;
    int mProgress;

    public AnnularView(Context context) {
        super(context);
        // 40 dp square; at density 2 this is 80 px, with an 8 px stroke.
        mSize = (int) (40 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mSize / 10f);
    }

    @Override
    public void setMax(int max) {
        mMax = max;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        // Inset by the stroke width so the stroke stays inside the view.
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // 25 of 100 gives 90°; progress above mMax is clamped to a full 360°, and mMax of 0 or
        // less draws nothing.
        float sweep = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0;
        canvas.drawArc(mOval, -90, sweep, false, mPaint);
    }
}
