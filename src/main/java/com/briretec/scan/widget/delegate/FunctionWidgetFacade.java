/*
 * Fronts the finder frame, scan ray and torch widgets by routing calls to one delegate per widget.
 * The constructor builds a RunMainTool that posts work to the main looper only while the activity
 * is not finishing, and it shares that tool with the finder and torch delegates. configAllView
 * wires the finder and torch to the engine's gestures and passes the finder view to the ray
 * delegate. onDestroy clears every pending main-thread post, and the area methods return null
 * instead of throwing.
 */
package com.briretec.scan.widget.delegate;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.briretec.scan.engine.IEngineGestures;
import com.briretec.scan.widget.view.ScaleFinderView;
import com.briretec.scan.widget.view.ScanRayView;
import com.briretec.scan.widget.view.TorchView;

public class FunctionWidgetFacade {

    private final ScaleFinderViewDelegate mScaleFinderViewController;
    private final ScanRayViewDelegate mScanRayViewController;
    private final TorchViewDelegate mTorchViewController;
    /**
     * This main-looper handler is used by RunMainTool and by the ray animation posts, and
     * onDestroy empties its queue.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    public FunctionWidgetFacade(final Activity activity,
                                ScaleFinderView scaleFinderView,
                                TorchView torchView,
                                ScanRayView scanRayView
    ) {
        this.activity = activity;
        RunMainTool runMainTool = new RunMainTool() {
            public void runMainThread(Runnable runnable) {
                // Posts are dropped once the activity is finishing, so delegate UI work requested
                // that late is never queued.
                if (!activity.isFinishing() && null != mMainHandler) {
                    mMainHandler.post(runnable);
                }
            }
        };
        mScaleFinderViewController = new ScaleFinderViewDelegate(runMainTool, scaleFinderView);
        mTorchViewController = new TorchViewDelegate(runMainTool, torchView);
        // The ray delegate gets no RunMainTool. Its animation calls are posted to the main thread
        // by the start and stop methods of this class instead.
        mScanRayViewController = new ScanRayViewDelegate(scanRayView);

    }

    private void configScaleFinderView(IEngineGestures engineGestures) {
        mScaleFinderViewController.configScaleFinderView(engineGestures);
    }

    public void configAllView(IEngineGestures engineGestures) {
        configScaleFinderView(engineGestures);
        // Runs after the finder is configured and hands the finder view from its delegate to the
        // ray delegate.
        configScanRayView();
        configTorchView(engineGestures);
    }

    public void configScanRayView() {
        mScanRayViewController.configScanRayView(mScaleFinderViewController.getDelegateView());
    }

    public void configTorchView(IEngineGestures engineGestures) {
        mTorchViewController.configTorchView(engineGestures);
    }

    /**
     * @param avgGray android内部回复的灰度
     */
    public void consumeAvgGrayByScaleTorchView(int avgGray) {
        mTorchViewController.consumeAvgGrayByScaleTorchView(avgGray);
    }

    public void consumeMaProportionByScaleFinderView(float damping) {
        // Drops the ratio when the activity is null or finishing, before the delegate can count
        // frames or queue a zoom.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        mScaleFinderViewController.consumeMaProportionByScaleFinderView(damping);
    }

    public void onDestroy() {
        if (null != mMainHandler) {
            // A null token removes all callbacks and messages, including any pending start or stop
            // of the ray animation.
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置ScaleFinderView的ui参数
     */
    public void setScaleFinderViewUI(boolean sideVisible, int sideColor, int shadowColor) {
        mScaleFinderViewController.setScaleFinderViewUI(sideVisible, sideColor, shadowColor);
    }

    public void setTorchViewAvailability(boolean visible) {
        mTorchViewController.setTorchViewAvailability(visible);
    }

    public void startScanRayViewAnimation() {
        // Posted rather than run directly, so callers on a camera or worker thread can trigger it.
        // Unlike RunMainTool, this post does not check whether the activity is finishing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanRayViewController.startScanRayViewAnimation();
            }
        });
    }

    public void stopScanRayViewAnimation() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanRayViewController.stopScanRayViewAnimation();
            }
        });
    }

    public Rect supportFocusArea(Camera camera, View previewView) {
        // Any exception from the delegate is printed and turned into a null return, so callers
        // must treat null as no focus area.
        try {
            return mScanRayViewController.supportFocusArea(camera, previewView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Rect supportScanRegionArea(Camera camera, View previewView) {
        // A null preview view returns null without calling the delegate.
        if (null == previewView) {
            return null;
        }
        try {
            return mScanRayViewController.supportScanRegionArea(camera, previewView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handed to delegates so they can push work to the main thread without holding the Handler or
     * the Activity.
     */
    public static abstract class RunMainTool {
        public abstract void runMainThread(Runnable runnable);
    }

}
