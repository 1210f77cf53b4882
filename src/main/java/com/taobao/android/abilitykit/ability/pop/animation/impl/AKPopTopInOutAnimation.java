/*
 * Slides the popup down from one view-height above and back up to dismiss, under the key
 * "topInOut".
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopTopInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {
    @Override
    public String animationKey() {
        return "topInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View view) {
        // Uses absolute values, so height 500 animates translationY from -500 to 0, whatever the
        // earlier translation.
        return ObjectAnimator.ofFloat(view, "translationY", (float) (-view.getHeight()), 0.0F);
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View view) {
        return ObjectAnimator.ofFloat(view, "translationY", 0.0F, (float)-view.getHeight());
    }
}
