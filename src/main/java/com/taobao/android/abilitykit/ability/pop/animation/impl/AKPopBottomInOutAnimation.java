/*
 * Slides the popup up from one view-height below its current vertical translation into place, and
 * reverses this to dismiss, under the key "bottomInOut".
 */
package com.taobao.android.abilitykit.ability.pop.animation.impl;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class AKPopBottomInOutAnimation extends AbsAKPopAnimation<ObjectAnimator, ObjectAnimator> {
    @Override
    public String animationKey() {
        return "bottomInOut";
    }

    @NonNull
    @Override
    public ObjectAnimator createInAnimator(@NonNull View view) {
        // Offsets are relative to the current translation: with height 600 and translationY 20,
        // the animation runs from 620 to 20.
        return ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY() + (float) view.getHeight(), view.getTranslationY());
    }

    @NonNull
    @Override
    public ObjectAnimator createOutAnimator(@NonNull View view) {
        return ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), view.getTranslationY() + (float) view.getHeight());
    }
}
