/*
 * Draws a determinate progress bar: a rounded outline with a rounded fill from the left whose
 * width follows progress out of mMax, redrawn on each setProgress.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A rounded outline filled from the left as progress grows.
 */
public class BarView extends View implements Determinate {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mWidth;
    private final int mHeight;
    private int mMax = 100;
    private int mProgress;

    public BarView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 100 × 20 dp; at density 2 the view is 200 × 40 px with a 4 px stroke.
        mWidth = (int) (100 * density);
        mHeight = (int) (20 * density);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeWidth(2 * density);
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
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // Half the height makes both ends of the outline semicircles.
        float radius = getHeight() / 2f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The style is set on each draw because the same paint is switched to FILL below.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // 30 of 100 gives 0.3; progress above mMax clamps to 1, and mMax of 0 or less gives an
        // empty fill.
        float fraction = mMax > 0 ? (float) Math.min(mProgress, mMax) / mMax : 0;
        // The fill sits inside the outline with a gap of one stroke.
        mRect.inset(2 * stroke, 2 * stroke);
        // At density 2 the outline rect is 4..196 by 4..36, the inset makes it 12..188 by 12..28,
        // and 0.3 of its 176 px width puts the right edge at 64.8.
        mRect.right = mRect.left + (mRect.width() * fraction);
        // Recomputed from the inner rect's height (16 px in that example, radius 8) so the fill's
        // ends are round as well.
        radius = mRect.height() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
