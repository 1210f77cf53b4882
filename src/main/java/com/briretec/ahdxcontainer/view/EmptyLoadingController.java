/*
 * Implements the loading interface with every method doing nothing, so a caller that needs a
 * loading controller can hold one that never draws any loading, empty or error state.
 */
package com.briretec.ahdxcontainer.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.briretec.client.view.loading.LoadingInterface;

/**
 * No fields are kept, so calls in any order and with any arguments, including null, leave nothing
 * changed.
 */
public class EmptyLoadingController
implements LoadingInterface {
    @Override
    public void showLoading() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showTarget() {
    }

    @Override
    public void showLoading(int resId) {
    }

    @Override
    public void showLoading(Drawable drawable) {
    }

    @Override
    public void showLoading(View view) {
    }

    @Override
    public void showEmpty(int resId, String text) {
    }

    @Override
    public void showEmpty(String text) {
    }

    @Override
    public void showEmpty(Drawable drawable, String text) {
    }

    @Override
    public void showEmpty(View view) {
    }

    @Override
    public void showEmpty(int resId, String text, String subText) {
    }

    @Override
    public void showEmpty(String text, String subText) {
    }

    @Override
    public void showEmpty(Drawable drawable, String text, String subText) {
    }

    @Override
    public void showError(String text) {
    }

    @Override
    public void showError(View view) {
    }

    @Override
    public void showError(String text, String subText) {
    }

    @Override
    public void showError(String text, boolean showRetry) {
    }

    /**
     * Returns false even right after showLoading, because no call records any state.
     */
    @Override
    public boolean isLoading() {
        return false;
    }
}
