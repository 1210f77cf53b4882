/*
 * Base for popup show and dismiss animations: subclasses build the raw animators, and this class
 * adds durations (300 ms in, 250 ms out), fast-out-slow-in interpolators and end listeners that
 * call the callback. The latest in and out animators are kept in fields so that isAnimating can
 * report whether either is running. show hides the view and posts the work, so the subclass reads
 * the view's size when the runnable runs rather than at call time. dismiss starts at once on the
 * calling thread.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.taobao.android.abilitykit.ability.pop.animation.IAKPopAnimation;
import com.taobao.android.abilitykit.ability.pop.animation.IAKPopAnimationCallback;

abstract class AbsAKPopAnimation<InAnimation extends Animator, OutAnimation extends Animator>
        implements IAKPopAnimation {

    @NonNull
    public abstract InAnimation createInAnimator(@NonNull final View targetView);

    @NonNull
    public abstract OutAnimation createOutAnimator(@NonNull final View targetView);

    /**
     * Replaced on every show; read by isAnimating.
     */
    @Nullable
    private InAnimation mInAnimator;
    @Nullable
    private OutAnimation mOutAnimator;

    @NonNull
    private InAnimation getInAnimator(@NonNull final View targetView) {
        // A fresh animator is built on each call, so each animation uses the view's current size
        // and translation.
        mInAnimator = createInAnimator(targetView);
        mInAnimator.setDuration(showDurationInMills());
        mInAnimator.setInterpolator(provideInInterpolator());
        return mInAnimator;
    }

    @NonNull
    private OutAnimation getOutAnimator(@NonNull final View targetView) {
        mOutAnimator = createOutAnimator(targetView);
        mOutAnimator.setDuration(dismissDurationInMills());
        mOutAnimator.setInterpolator(provideOutInterpolator());
        return mOutAnimator;
    }

    @Override
    public void dismiss(@NonNull final View targetView, @Nullable final IAKPopAnimationCallback callback) {
        mOutAnimator = getOutAnimator(targetView);
        // Keeps only the listener added below on this animator.
        mOutAnimator.removeAllListeners();
        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    // Android also calls onAnimationEnd after a cancel, so the callback runs on
                    // cancel as well as on normal completion.
                    callback.onAnimationFinished();
                }
            }
        });
        mOutAnimator.start();
    }

    @Override
    public long dismissDurationInMills() {
        // Subclasses may override this; getOutAnimator reads it each time an animator is built.
        return 250L;
    }

    @Override
    public boolean isAnimating() {
        // isStarted stays true from start() until the animation ends or is cancelled, so either
        // direction in progress counts.
        return (mInAnimator != null && mInAnimator.isStarted()) || (mOutAnimator != null && mOutAnimator.isStarted());
    }

    public Interpolator provideInInterpolator() {
        // A new interpolator instance is made on every call.
        return new FastOutSlowInInterpolator();
    }

    public Interpolator provideOutInterpolator() {
        return new FastOutSlowInInterpolator();
    }

    @Override
    public void show(@NonNull final View targetView, @Nullable final View anchorView, @Nullable final IAKPopAnimationCallback callback) {
        // INVISIBLE, unlike GONE, keeps the view in layout, so it still gets measured while it is
        // hidden until the animation starts.
        targetView.setVisibility(View.INVISIBLE);
        targetView.post(new Runnable() {
            @Override
            public void run() {
                mInAnimator = getInAnimator(targetView);
                mInAnimator.removeAllListeners();
                mInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onAnimationFinished();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The view becomes visible only once the in-animation starts; if the
                        // posted runnable never runs, the view stays invisible.
                        targetView.setVisibility(View.VISIBLE);
                    }
                });
                mInAnimator.start();
            }
        });
    }

    @Override
    public long showDurationInMills() {
        return 300L;
    }
}
