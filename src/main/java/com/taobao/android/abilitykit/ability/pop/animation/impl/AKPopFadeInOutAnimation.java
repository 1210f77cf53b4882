/*
 * Fades the popup in from fully transparent to opaque and reverses this to dismiss, under the key
 * "fadeInOut", which AKPopConfig uses by default.
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopFadeInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {
    @Override
    public String animationKey() {
        return "fadeInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View view) {
        // Always starts at alpha 0, whatever alpha the view had before.
        return ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
    }
}
