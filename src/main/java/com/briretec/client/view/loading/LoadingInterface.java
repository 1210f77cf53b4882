/*
 * Declares the state-switching calls a loading controller offers: show a loading, empty or error
 * state built from a resource id, drawable, text or a caller-supplied view, return to the target,
 * and report whether loading is shown.
 */
package com.briretec.client.view.loading;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;

public interface LoadingInterface {

    void showLoading();
    void showLoading(@DrawableRes int loadingImageResId);
    void showLoading(Drawable loadingImage);
    void showLoading(View loadingViewOut);

    void showEmpty();
    void showEmpty(String emptyText);
    void showEmpty(String emptyText, String todoText);
    void showEmpty(@DrawableRes int emptyImageResId, String emptyText);
    void showEmpty(@DrawableRes int emptyImageResId, String emptyText, String todoText);
    void showEmpty(View emptyViewOut);
    void showEmpty(Drawable emptyImage, String emptyText);
    void showEmpty(Drawable emptyImage, String emptyText, String todoText);

    void showError();
    void showError(String errorText);
    void showError(String errorText, boolean showRetry);
    void showError(String errorText, String retryText);
    void showError(View errorViewOut);

    void showTarget();

    boolean isLoading();

    interface OnClickListener {
        void onClick(View view);
    }
}
