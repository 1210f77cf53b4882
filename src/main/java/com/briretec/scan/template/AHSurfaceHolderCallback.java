/*
 * Empty implementations of every SurfaceHolder.Callback method, so a subclass overrides only the
 * ones it needs.
 */
package com.briretec.scan.template;

import android.view.SurfaceHolder;

public class AHSurfaceHolderCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
