package com.lanbero.gamesdk.common.utils.loading;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The HUD's box: a solid colour with rounded corners behind its children.
 */
public class BackgroundLayout extends LinearLayout {

    private final GradientDrawable mDrawable = new GradientDrawable();

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mDrawable);
    }

    public void setBaseColor(int color) {
        mDrawable.setColor(color);
    }

    /**
     * The radius is in dp.
     */
    public void setCornerRadius(float radius) {
        mDrawable.setCornerRadius(radius * getResources().getDisplayMetrics().density);
    }
}
