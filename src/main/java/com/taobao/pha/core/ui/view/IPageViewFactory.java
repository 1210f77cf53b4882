/*
 * Declares how a page view is built from an AppController and a PageModel, with an optional from
 * value.
 */
package com.taobao.pha.core.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.model.PageModel;

public interface IPageViewFactory {
    /**
     * Create PageView
     */
    IPageView createPageView(@NonNull AppController appController, @NonNull PageModel pageModel, @Nullable String from);
}
