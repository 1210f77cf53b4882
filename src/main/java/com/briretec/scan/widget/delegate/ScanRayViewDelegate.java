/*
 * Animates the scan ray view and maps its on-screen bounds into camera preview coordinates to get
 * a scan region and a focus area. supportScanRegionArea reads the preview size, projects the view
 * into preview space with getScanRayViewRect, then aligns the result and makes it square.
 * supportFocusArea centers a rectangle of that region's size inside the preview. Both results are
 * cached in fields and reused on later calls.
 */
package com.briretec.scan.widget.delegate;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.briretec.scan.widget.view.ScaleFinderView;
import com.briretec.scan.widget.view.ScanRayView;

public class ScanRayViewDelegate {

    /**
     * Set only when a non-null view actually starts, so repeated start or stop calls are ignored.
     */
    private boolean isAnimating = false;
    private final ScanRayView mScanRayView;
    /**
     * Left and top are offsets, but right and bottom hold a width and a height rather than edges.
     */
    Rect mScanRegionArea;
    Rect mScanFocusArea;

    public ScanRayViewDelegate(ScanRayView scanRayView) {
        this.mScanRayView = scanRayView;
    }

    public void configScanRayView(ScaleFinderView scaleFinderView) {
        if (scaleFinderView != null && mScanRayView != null) {
            this.mScanRayView.setFinderView(scaleFinderView);
        }
    }

    public ScanRayView getDelegateView() {
        return this.mScanRayView;
    }

    public void startScanRayViewAnimation() {
        ScanRayView scanRayView;
        if (isAnimating)
            return;
        if ((scanRayView = mScanRayView) != null) {
            isAnimating = true;
            scanRayView.startScaleAnimation();
        }
    }

    public void stopScanRayViewAnimation() {
        ScanRayView scanRayView;
        if (!isAnimating)
            return;
        if ((scanRayView = mScanRayView) != null) {
            isAnimating = false;
            scanRayView.stopScaleAnimation();
        }
    }

    /**
     * Returns null when there is no preview size or region, or when the result has left or top at
     * or below zero.
     */
    public Rect supportFocusArea(Camera camera, View surfaceRect) throws Exception{
        // Once set and valid, this cached value is returned on every later call, even for another
        // camera or surface.
        if (mScanFocusArea !=null && mScanFocusArea.left > 0 && mScanFocusArea.top > 0 &&
                mScanFocusArea.right > mScanFocusArea.left && mScanFocusArea.bottom > mScanFocusArea.top) {
            return mScanFocusArea;
        }
        Point cameraResolution = getCameraPreviewSize(camera);
        if (null == cameraResolution) {
            return null;
        }
        Rect rect = mScanRegionArea != null ? mScanRegionArea :  supportScanRegionArea(camera,surfaceRect);
        if (rect != null) {
            // Turns the width and height into real edges, then shifts the rectangle so equal space
            // lies on both sides. Example: region (52, 200, 448, 448) in a 1280x720 preview gives
            // (52, 200, 500, 648), xSpace 364 and ySpace -64, so the result is (416, 136, 864,
            // 584).
            mScanFocusArea = new Rect(rect.left, rect.top, rect.right + rect.left, rect.bottom + rect.top);
            int xSpace;
            int ySpace;
            try {
                xSpace = (com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.getx(cameraResolution) - mScanFocusArea.left - mScanFocusArea.right) / 2;
                ySpace = (com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.gety(cameraResolution) - mScanFocusArea.top - mScanFocusArea.bottom) / 2;
            } catch (Throwable t) {
                throw new Exception(t);
            }
            mScanFocusArea.left += xSpace;
            mScanFocusArea.right += xSpace;
            mScanFocusArea.top += ySpace;
            mScanFocusArea.bottom += ySpace;
        }
        if (mScanFocusArea != null && mScanFocusArea.left > 0 && mScanFocusArea.top > 0 &&
                mScanFocusArea.right > mScanFocusArea.left && mScanFocusArea.bottom > mScanFocusArea.top) {
            return mScanFocusArea;
        }
        return null;
    }

    /**
     * Computed once and then returned from the cache, even for another camera or surface.
     */
    public Rect supportScanRegionArea(Camera camera, View surfaceRect) throws Exception {
        if (mScanRegionArea != null) {
            return mScanRegionArea;
        }
        Point cameraResolution = getCameraPreviewSize(camera);
        if (null == cameraResolution) {
            return null;
        }

        if (mScanRayView == null) {
            return null;
        }
        Rect rect = getScanRayViewRect(cameraResolution, surfaceRect);
        // Rounds each field down to a multiple of 4, then sets width and height to the larger one.
        // The start moves back by half the difference, rounded down to a multiple of 4. Example:
        // (101, 203, 350, 450) becomes (100, 200, 348, 448), with diff 48, giving (52, 200, 448,
        // 448).
        mScanRegionArea = new Rect(rect.left/4*4, rect.top/4*4, rect.right/4*4, rect.bottom/4*4);
        int max = Math.max(mScanRegionArea.right, mScanRegionArea.bottom);
        int diff = Math.abs(mScanRegionArea.right - mScanRegionArea.bottom)/8 * 4;
        if (mScanRegionArea.right>mScanRegionArea.bottom) {
            mScanRegionArea = new Rect(mScanRegionArea.left, mScanRegionArea.top-diff, max, max);
        } else {
            mScanRegionArea = new Rect(mScanRegionArea.left-diff, mScanRegionArea.top, max, max);
        }
        return mScanRegionArea;
    }

    private Point getCameraPreviewSize(Camera camera) throws Exception {
        if (camera == null) {
            return null;
        }
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize == null) {
            return null;
        }
        return new Point(previewSize.width, previewSize.height);
    }

    /**
     * Screen y maps to preview x using preview width over surface height, and screen x maps to
     * preview y using the other pair.
     */
    private Rect getScanRayViewRect(Point cameraResolution, View surfaceView) {
        try {

            int surfaceWidth = surfaceView.getWidth();
            int surfaceHeight = surfaceView.getHeight();

            int[] position = new int[2];
            mScanRayView.getLocationOnScreen(position);
            Rect screenRect = new Rect(position[0], position[1], position[0] + mScanRayView.getWidth(), position[1] + mScanRayView.getHeight());
            double widthRate = (double) (com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.gety(cameraResolution)) / surfaceWidth;
            double heightRate = (double) (com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.getx(cameraResolution)) / surfaceHeight;
            int leftOffset = (int) (mScanRayView.getWidth() * 0.05);
            int topOffset = (int) (mScanRayView.getHeight() * 0.05);
            // Grows the view's bounds by 5% per side. Example: a 200x200 view at (100, 400) on a
            // 1080x1920 surface with a 1920x1080 preview yields (390, 90, 220, 220).
            Rect offsetRect = new Rect(screenRect.left - leftOffset, screenRect.top - topOffset, screenRect.right + leftOffset, screenRect.bottom + topOffset);
            Rect rect = new Rect((int) (offsetRect.top * heightRate), (int) (offsetRect.left * widthRate), (int) (offsetRect.bottom * heightRate), (int) (offsetRect.right * widthRate));
            int left = Math.max(rect.left, 0);
            int top = Math.max(rect.top, 0);
            // Only the start is clamped at zero, and the size is capped at the full preview
            // dimension.
            int right = Math.min(com.alibaba.wireless.security.aopsdk.replace.android.graphics.Rect.width(rect), com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.getx(cameraResolution));
            int bottom = Math.min(com.alibaba.wireless.security.aopsdk.replace.android.graphics.Rect.height(rect), com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.gety(cameraResolution));

            return new Rect(left, top, right, bottom);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
