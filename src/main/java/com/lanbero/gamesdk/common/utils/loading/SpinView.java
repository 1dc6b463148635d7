/*
 * Draws an indeterminate spinner: each onDraw paints a 270° arc at the current angle, advances the
 * angle and schedules the next frame, so the view keeps itself animating.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A three-quarter ring that turns a step each frame while it is drawn.
 */
public class SpinView extends View implements Indeterminate {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mSize;
    private float mSpeed = 1;
    private float mAngle;

    public SpinView(Context context) {
        super(context);
        mSize = (int) (40 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mSize / 10f);
        // Round caps soften both ends of the arc.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // Zero or negative speeds fall back to normal speed.
        mSpeed = scale > 0 ? scale : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270° sweep leaves a quarter of the ring open, which makes the rotation visible.
        canvas.drawArc(mOval, mAngle, 270, false, mPaint);
        // 30° per frame is 12 frames a turn; at speed 1 the 83 ms delay makes one turn about every
        // second, at speed 2 the delay is 41 ms.
        mAngle = (mAngle + 30) % 360;
        // Only an attached view is redrawn, so the turning stops when the HUD closes.
        postInvalidateDelayed((long) (83 / mSpeed));
    }
}
