/*
 * Connects the finder frame view to the camera engine's zoom, both for manual gestures and for an
 * automatic zoom driven by how much of the frame a code covers. configScaleFinderView must run
 * before auto zoom can act, because it creates the operator that calls the engine. autoZoomState
 * gates the work: 0 means no auto zoom yet, and 2 marks an auto zoom as issued. The values 3 and 4
 * record a user revert or a pinch after that, and any of these three states stops further auto
 * zoom.
 */
package com.briretec.scan.widget.delegate;

import com.briretec.scan.compatible.CompatibleConfig;
import com.briretec.scan.engine.IEngineGestures;
import com.briretec.scan.widget.view.ScaleFinderView;

public class ScaleFinderViewDelegate {

    private final ScaleFinderView mScaleFinderView;
    private final CompatibleConfig mCompatibleConfig;
    private AHAutoZoomOperator mAhAutoZoomOperator;
    private FunctionWidgetFacade.RunMainTool mRunMainTool;

    private int autoZoomState = 0; //自动焦距状态，大于1时不再自动缩放

    /**
     * Counts frames whose code ratio fell inside the accepted range. It is never reset here, so
     * out-of-range frames in between don't restart the count.
     */
    private int frameNum = 0;

    public ScaleFinderViewDelegate(FunctionWidgetFacade.RunMainTool runMainTool, ScaleFinderView scaleFinderView) {
        mScaleFinderView = scaleFinderView;
        mCompatibleConfig = new CompatibleConfig();
        mRunMainTool = runMainTool;
    }

    public void configScaleFinderView(final IEngineGestures engineGestures) {
        if (null == mScaleFinderView || null == engineGestures) {
            return;
        }
        // The operator is created only once. A later call with another engineGestures keeps the
        // operator bound to the first engine, while the listener below is replaced.
        if (null == mAhAutoZoomOperator) {
            mAhAutoZoomOperator = new AHAutoZoomOperator(new AHAutoZoomOperator.IZoomBack() {
                @Override
                public void setZoom(int value) {
                    engineGestures.setZoom(value);
                }
            });
        }
        mScaleFinderView.setOnZoomOperatedListener(new ScaleFinderView.OnZoomOperatedListener() {
            @Override
            public void onZoomReverted() {
                // Only a revert after an auto zoom moves the state to 3. Before that the state
                // stays 0, so auto zoom remains possible.
                if (autoZoomState != 0) {
                    autoZoomState = 3;
                }
                engineGestures.setZoom(Integer.MIN_VALUE);
            }

            @Override
            public void setZoom(float currentRatioZoom) {
                if (autoZoomState != 0) {
                    autoZoomState = 4;
                }
                // The ratio is truncated toward zero, so 12.7 becomes 12.
                engineGestures.setZoom((int) currentRatioZoom);
            }

            @Override
            public void startContinuousZoom(float currentRatioZoom) {
            }
        });
    }

    public void consumeMaProportionByScaleFinderView(final float maProportion) {
        if (!mCompatibleConfig.checkSupportAutoZoom()) {
            return;
        }
        // Once the state passes 1, nothing in this class lowers it again, so auto zoom fires at
        // most once per delegate.
        if (autoZoomState > 1) {
            return;
        }
        //码的面积占比太小或太大，或连续帧数不足时，不做自动焦距操作
        if (maProportion <= 0.05 || maProportion >= 0.4) {
            // Ratios at or below 0.05, or at or above 0.4, reset the state but leave frameNum
            // unchanged.
            autoZoomState = 0;
            return;
        }
        frameNum++;
        // The fifth in-range frame is the first to pass, because frameNum values 1 to 4 return
        // here.
        if (frameNum < 5) {
            autoZoomState = 0;
            return;
        }
        // The state is set before posting, so later frames return early even if the post is
        // dropped because the activity is finishing.
        autoZoomState = 2;
        mRunMainTool.runMainThread(new Runnable() {
            @Override
            public void run() {
                // Larger codes get less zoom. A ratio of 0.2 gives (int)(75 - 15) = 60, and the
                // open range from 0.05 to 0.4 maps to values from 71 down to 45.
                int ratioZoom = (int) (75.0F - maProportion * 75.0F);
                if (null != mAhAutoZoomOperator) {
                    mAhAutoZoomOperator.startAutoZoom(ratioZoom, 0);
                }
            }
        });

    }

    public ScaleFinderView getDelegateView() {
        return mScaleFinderView;
    }

    public void setScaleFinderViewUI(boolean sideVisible, int sideColor, int shadowColor) {
        if (null != mScaleFinderView) {
            // Side visibility is applied whenever the view exists, while each colour is applied
            // only when it is nonzero.
            mScaleFinderView.setRectSideVisibility(sideVisible);
            // A value of 0 keeps the default. Any other color is applied, including those with
            // alpha 0x80 or more, which are negative ints.
            if (0 != sideColor) {
                mScaleFinderView.setRectSideColor(sideColor);
            }
            if (0 != shadowColor) {
                mScaleFinderView.setRectShadowColor(shadowColor);
            }
        }
    }
}
