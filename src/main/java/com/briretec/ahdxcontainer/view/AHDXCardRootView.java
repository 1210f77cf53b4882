/*
 * A FrameLayout that stores two DinamicX template items, the one already rendered and the one
 * targeted. isUseTargetTemplate reports whether they are the same template.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;

/**
 * 用来区别普通框架的自定义FrameLayout
 */
public class AHDXCardRootView extends FrameLayout {

    /**
     * Stay null until set by the setters; a null on either side makes isUseTargetTemplate false.
     */
    private DXTemplateItem renderedTemplate;
    private DXTemplateItem targetTemplate;

    public AHDXCardRootView(@NonNull Context context) {
        super(context);
    }

    public AHDXCardRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AHDXCardRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DXTemplateItem getRenderedTemplate() {
        return renderedTemplate;
    }

    public DXTemplateItem getTargetTemplate() {
        return targetTemplate;
    }

    /**
     * True only when both are non-null, pass checkValid, and share name and version. Example: the
     * same name with versions 2 and 3 gives false.
     */
    public boolean isUseTargetTemplate() {
        if (renderedTemplate == null || !renderedTemplate.checkValid()) {
            return false;
        }
        if (targetTemplate == null|| !targetTemplate.checkValid()) {
            return false;
        }
        if (renderedTemplate.name.equals(targetTemplate.name)
                && renderedTemplate.version == targetTemplate.version) {
            return true;
        }
        return false;
    }

    public void setRenderedTemplate(DXTemplateItem template) {
        this.renderedTemplate = template;
    }

    public void setTargetTemplate(DXTemplateItem targetTemplate) {
        this.targetTemplate = targetTemplate;
    }
}
