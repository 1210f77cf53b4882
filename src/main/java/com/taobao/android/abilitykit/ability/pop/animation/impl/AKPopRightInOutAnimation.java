/*
 * Slides the popup in from one view-width to the right and back out that way, under the key
 * "rightInOut".
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopRightInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {
    @Override
    public String animationKey() {
        return "rightInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View view) {
        // Uses absolute values, so width 400 animates translationX from 400 to 0, whatever the
        // earlier translation.
        return ObjectAnimator.ofFloat(view, "translationX", (float) view.getWidth(), 0.0F);
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View view) {
        return ObjectAnimator.ofFloat(view, "translationX", 0.0F, (float) view.getWidth());
    }
}
