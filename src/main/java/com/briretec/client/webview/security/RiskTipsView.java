/*
 * Banner that slides down into place to show a risk tip, then slides back up and hides itself
 * after three seconds. Its text comes from remote config at construction; when config is empty,
 * the layout's own text stays. isShowing blocks overlapping shows until the closing animation
 * ends.
 */
package com.briretec.client.webview.security;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretec.client.uitils.UIUtils;
import com.uc.alijkwebview.R;

public class RiskTipsView extends LinearLayout {

    /**
     * Slide distance in pixels, converted from 36dp.
     */
    private int viewHeight;
    private TextView text;
    private boolean isShowing = false;

    public RiskTipsView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        inflate(context, R.layout.briretec_webview_risk_tips_view, this);
        setOrientation(HORIZONTAL);
        text = (TextView) findViewById(R.id.aliheath_webview_tips_text);
        String txt = WebSecurityControl.getRiskTipsText();
        if (!TextUtils.isEmpty(txt)) {
            text.setText(txt);
        }
    }

    public RiskTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * init runs after viewHeight is set. The other constructors funnel here: the one-argument form
     * passes null attrs, and the two-argument form passes -1 as the style.
     */
    public RiskTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewHeight = UIUtils.dip2px(context, 36.0f);
        init(context);
    }

    /**
     * Closing is short and accelerating (100ms), and opening is longer and decelerating (350ms).
     * Both move only translationY, between 0 and minus viewHeight.
     */
    private void startAnimation(final boolean isClose) {
        ObjectAnimator animator;
        if (isClose) {
            animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, -viewHeight});
        } else {
            animator = ObjectAnimator.ofFloat(this, "translationY",  new float[]{-viewHeight, 0.0f});
        }
        if (isClose) {
            animator.setDuration(100L);
            animator.setInterpolator(new AccelerateInterpolator());
        } else {
            animator.setDuration(350L);
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view goes GONE and isShowing clears only when a close finishes, and that is
                // what lets show run again.
                if (isClose) {
                    setVisibility(View.GONE);
                    isShowing = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible at the start of opening, so the slide-in is seen from
                // its first frame.
                if (!isClose) {
                    setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void hide() {
        startAnimation(true);
    }

    /**
     * Calls while showing are ignored. Example: a show at 0ms slides in over 350ms, and the posted
     * hide starts at 3000ms. By about 3100ms the view is gone and isShowing is false.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;
        startAnimation(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3000);

    }
}
