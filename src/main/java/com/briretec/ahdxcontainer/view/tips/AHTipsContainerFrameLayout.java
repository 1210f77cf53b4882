/*
 * A plain FrameLayout whose three constructors only delegate. Its one difference is that it
 * implements IAHSmartRefreshNotInterceptContentView, which needs no methods here, so code testing
 * for that type can recognise this container.
 */
package com.briretec.ahdxcontainer.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.client.view.refresh.IAHSmartRefreshNotInterceptContentView;

public class AHTipsContainerFrameLayout extends FrameLayout implements IAHSmartRefreshNotInterceptContentView {

    public AHTipsContainerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AHTipsContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AHTipsContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
