/*
 * Shows a modal progress dialog whose look is set through chained setters before show is called.
 * The constructor takes the activity context from AppSDK, builds the inner ProgressDialog and
 * gives it a spinning view; setStyle and setCustomView pass a new view to the dialog, which sorts
 * it into a determinate or indeterminate reference. Colour, radius, dim, labels, maximum, speed
 * and cancellable sit in fields of the outer object and are read by the dialog in its onCreate, so
 * they must be set before the first show. setProgress goes through to the determinate view and can
 * close the dialog at the maximum.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE,
        PIE_DETERMINATE,
        ANNULAR_DETERMINATE,
        BAR_DETERMINATE
    }

    /**
     * show casts this to Activity, so it has to be an activity context.
     */
    private Context mContext;
    private ProgressDialog mProgressDialog;

    /**
     * Kept within 0 to 1 by setDimAmount; the default 0 leaves the screen behind undimmed even
     * though the dim flag is set.
     */
    private float mDimAmount;
    private int mWindowColor;
    private int mAnimateSpeed;
    private float mCornerRadius;
    private String mLabel;
    private String mDetailsLabel;
    /**
     * Serves as both the determinate view's maximum and the threshold for auto dismiss.
     */
    private int mMaxProgress;
    private boolean mIsAutoDismiss;
    /**
     * Defaults to false, so back presses do not cancel the dialog unless this is turned on.
     */
    private boolean mCancellable;

    /**
     * setStyle runs last because it needs mContext and mProgressDialog already assigned.
     */
    public KProgressHUD() {
        this.mContext = AppSDK.getInstance().getActContext();
        this.mProgressDialog = new ProgressDialog(AppSDK.getInstance().getActContext());

        this.mDimAmount = 0;
        this.mWindowColor = AppSDK.getInstance().getActContext().getResources().getColor(R.color.white);
        this.mAnimateSpeed = 1;
        this.mCornerRadius = 10;
        this.mMaxProgress = 100;
        this.mIsAutoDismiss = true;

        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create() {
        return new KProgressHUD();
    }

    /**
     * Does nothing when the dialog is not on screen, so it can be called more than once.
     */
    public void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        mAnimateSpeed = scale;
        return this;
    }

    public KProgressHUD setAutoDismiss(boolean isAutoDismiss) {
        mIsAutoDismiss = isAutoDismiss;
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        this.mCancellable = isCancellable;
        return this;
    }

    public KProgressHUD setCornerRadius(float radius) {
        mCornerRadius = radius;
        return this;
    }

    /**
     * The view replaces any style view; one that implements neither Determinate nor Indeterminate
     * gets no maximum or speed, and setProgress then has no effect.
     */
    public KProgressHUD setCustomView(View view) {
        if (view == null) {
            throw new RuntimeException("Custom view must not be null!");
        }
        mProgressDialog.setView(view);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel = detailsLabel;
        return this;
    }

    /**
     * Out-of-range values such as 1.5 or -0.2 are dropped without error and the earlier value
     * stays.
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            mDimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        return this;
    }

    public void setProgress(int progress) {
        mProgressDialog.setProgress(progress);
    }

    /**
     * The default branch leaves view null, which the dialog's setView ignores, so the previous
     * view is kept.
     */
    public KProgressHUD setStyle(Style style) {
        View view = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                view = new SpinView(mContext);
                break;
            case PIE_DETERMINATE:
                view = new PieView(mContext);
                break;
            case ANNULAR_DETERMINATE:
                view = new AnnularView(mContext);
                break;
            case BAR_DETERMINATE:
                view = new BarView(mContext);
                break;
            default:
                break;
        }
        mProgressDialog.setView(view);
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        mWindowColor = color;
        return this;
    }

    /**
     * Returns null instead of this when the context is null, the activity is finishing, or show
     * throws (for example a non-Activity context failing the cast), so chained callers must check
     * the result; if already showing it returns this without showing again.
     */
    public KProgressHUD show() {
        try {
            // avoid android.view.WindowLeaked
            if (null != mContext && !(((Activity) mContext).isFinishing())) {
                if (!isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return this;
    }

    /**
     * Not static, because it reads the outer object's settings when it is created and on each
     * progress update.
     */
    public class ProgressDialog extends Dialog {

        private View mView;
        private Determinate mDeterminateView;
        private Indeterminate mIndeterminateView;

        public ProgressDialog(Context context) {
            super(context);
        }

        /**
         * Runs once from onCreate, so a view given to setView after the first show is stored but
         * never added to the container.
         */
        private void initViews() {
            // These ids must exist in kprogresshud_hud, as a BackgroundLayout and a
            // FrameLayout.
            BackgroundLayout background = findViewById(R.id.background);
            background.setBaseColor(mWindowColor);
            background.setCornerRadius(mCornerRadius);

            FrameLayout container = findViewById(R.id.container);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(mView, params);

            if (mDeterminateView != null) {
                mDeterminateView.setMax(mMaxProgress);
            }
            if (mIndeterminateView != null) {
                mIndeterminateView.setAnimationSpeed(mAnimateSpeed);
            }

            if (mLabel != null) {
                TextView labelText = findViewById(R.id.label);
                labelText.setText(mLabel);
                labelText.setVisibility(View.VISIBLE);
            }
            if (mDetailsLabel != null) {
                TextView detailsLabelText = findViewById(R.id.details_label);
                detailsLabelText.setText(mDetailsLabel);
                detailsLabelText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature has to be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);

            Window window = getWindow();
            // The window itself draws nothing, so only the layout's own background shows around
            // the progress view.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = mDimAmount;
            window.setAttributes(layoutParams);
            setCanceledOnTouchOutside(false);
            setCancelable(mCancellable);

            initViews();
        }

        /**
         * With the default maximum of 100, progress 100 or 150 dismisses the dialog while 99 only
         * updates the view; indeterminate views ignore progress.
         */
        public void setProgress(int progress) {
            if (mDeterminateView != null) {
                mDeterminateView.setProgress(progress);
                // With auto dismiss on, reaching the maximum (100 unless set) closes the dialog.
                if (mIsAutoDismiss && progress >= mMaxProgress) {
                    dismiss();
                }
            }
        }

        public void setView(View view) {
            if (view != null) {
                // A view of the other kind replaces the earlier one, so neither is kept stale.
                mDeterminateView = null;
                mIndeterminateView = null;
                // A view implementing both interfaces fills both references.
                if (view instanceof Determinate) {
                    mDeterminateView = (Determinate) view;
                }
                if (view instanceof Indeterminate) {
                    mIndeterminateView = (Indeterminate) view;
                }
                mView = view;
            }
        }
    }

}
