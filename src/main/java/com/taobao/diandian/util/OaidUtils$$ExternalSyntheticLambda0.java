/*
 * Holds one string captured at construction and passes it to a different static call depending on
 * which of three interfaces it is used through. As an Interpolator, it passes the string and the
 * input fraction to Transition's helper. As a load-success listener, it passes the string and the
 * image arguments to IconFlowTextView. As a PollingExecutor.Action, it passes the string to
 * OaidUtils.reportOaidInternal as the event type to report.
 */
package com.taobao.diandian.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.briretec.llm.assistant.main.views.IconFlowTextView;
import com.tmall.wireless.ui.widget.TMImageView;

public final /* synthetic */ class OaidUtils$$ExternalSyntheticLambda0 implements Interpolator, TMImageView.LoadSuccListener, PollingExecutor.Action {
    public final /* synthetic */ String f$0;

    public /* synthetic */ OaidUtils$$ExternalSyntheticLambda0(String str) {
        this.f$0 = str;
    }

    @Override // androidx.constraintlayout.core.state.Interpolator
    public final float getInterpolation(float f) {
        return Transition.$r8$lambda$jXM2vb2eju1USPXMc6tRUnJaYj0(this.f$0, f);
    }

    @Override // com.tmall.wireless.ui.widget.TMImageView.LoadSuccListener
    public final void onSuccess(ImageView imageView, String str, Drawable drawable, boolean isCache) {
        IconFlowTextView.$r8$lambda$1aGftLlnkIxGtWe13DmxU5jjdT8(this.f$0, imageView, str, drawable, isCache);
    }

    @Override // com.taobao.diandian.util.PollingExecutor.Action
    public final void run() {
        OaidUtils.reportOaidInternal(this.f$0);
    }
}
