/*
 * Grows or shrinks a view's layout height between 0 and the full screen height, which reveals or
 * hides it. setToShow sets the direction and the pixel range, and start then runs a ValueAnimator
 * that writes each animated value into the view's layout params. The listener makes the view
 * VISIBLE when showing starts and GONE when hiding ends, then reports the direction to the
 * optional finish listener. Calling start before setToShow leaves both bounds at 0.
 */
package com.ixreno.konshine.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AnimatorHeight {
    private View view;
    /**
     * Pixel bounds of the height animation, filled in by setToShow.
     */
    int start, end;
    /**
     * Milliseconds; the one-argument constructor uses 1500.
     */
    long duration;
    boolean toShow;
    private ValueAnimator va;
    /**
     * On each frame the animated int becomes the view's height, and setting the params again makes
     * the parent lay the view out at that size.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    };
    private AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // A view being shown becomes visible as soon as the animation starts, so its growth
            // from height 0 can be seen.
            if (toShow)
                view.setVisibility(View.VISIBLE);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // A view being hidden is set to GONE only after it has shrunk to 0.
            if (!toShow)
                view.setVisibility(View.GONE);
            if (finishListener != null)
                finishListener.onFinish(toShow);
        }
    };

    public AnimatorHeight(View view) {
        this(view, 1500);
    }

    public AnimatorHeight(View view, long duration) {
        this.view = view;
        this.duration = duration;
    }

    public void start() {
        if (view != null) {
            // The animator is built once and reused, so each listener is attached only once
            // however many times start runs. If a view is null, start does nothing.
            if (va == null) {
                va = ValueAnimator.ofInt();
                va.addUpdateListener(updateListener);
                va.addListener(listenerAdapter);
            }
            // The range and duration are applied again on every start, so changes made by
            // setToShow or setDuration since the last run take effect.
            va.setIntValues(start, end);
            va.setDuration(duration);
            va.start();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setToShow(boolean show, boolean fillStatusBar) {
        toShow = show;
        // Unlike start, this dereferences view without a null check.
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // Example: a screen height of 1920 px and a 72 px status bar with fillStatusBar true make
        // showing run 0 → 1992 and hiding run 1992 → 0.
        int statusBarHeight = fillStatusBar ? StatusBarUtil.getSystemStatusBarHeight(view.getContext()) : 0;
        if (show) {
            end = dm.heightPixels + statusBarHeight;
            start = 0;
        } else {
            start = dm.heightPixels + statusBarHeight;
            end = 0;
        }
    }

    private OnAnimatorFinishListener finishListener;

    public void setOnAnimatorFinishListener(OnAnimatorFinishListener listener) {
        finishListener = listener;
    }

    public interface OnAnimatorFinishListener {
        void onFinish(boolean show);
    }
}
