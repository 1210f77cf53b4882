/*
 * Links the torch button to the engine's torch control and shows or resets that button from the
 * average gray level of camera frames. configTorchView stores the engine gestures and installs the
 * click handler; until then, gray updates treat the torch as off. Brightness updates from other
 * threads are moved to the main thread through the supplied runner.
 */
package com.briretec.scan.widget.delegate;

import android.os.Looper;

import com.briretec.scan.engine.IEngineGestures;
import com.briretec.scan.util.ScanMonitorUtil;
import com.briretec.scan.widget.view.TorchView;

public class TorchViewDelegate {

    private final TorchView mTorchView;

    private IEngineGestures mEngineGestures;

    private FunctionWidgetFacade.RunMainTool mRunMainTool;

    // 灰度低于该值时展示手电筒
    private static final int LOW_THRESHOLD = 70;
    // 灰度高于该值且手电筒未开启时重置手电筒状态
    private static final int HIGH_THRESHOLD = 140;

    public TorchViewDelegate(FunctionWidgetFacade.RunMainTool runMainTool,
                             TorchView torchView) {
        mTorchView = torchView;
        mRunMainTool = runMainTool;
    }

    public void configTorchView(IEngineGestures engineGestures) {
        mEngineGestures = engineGestures;
        if (mTorchView == null) {
            return;
        }
        mTorchView.setOnTorchClickListener(new TorchView.OnTorchClickListener() {
            @Override
            public void onTorchStateSwitch() {
                // The state is read again after the switch, so the button shows what the engine
                // reports rather than what was requested. With no engine, it shows off.
                boolean currentState = false;
                if (mEngineGestures != null) {
                    currentState = mEngineGestures.isTorchOn();
                    mEngineGestures.setTorch(!currentState);
                    currentState = mEngineGestures.isTorchOn();
                    ScanMonitorUtil.log("torch switched", currentState ? "turned on" : "turned off", "");
                }
                mTorchView.showTorchState(currentState);
            }
        });
    }

    public void consumeAvgGrayByScaleTorchView(final int gray) {
        // ignore gray value 0
        if (gray == 0) {
            return;
        }
        // Gray values from 70 to 140 change nothing. For example, 50 shows the torch, and 150
        // resets the button only while the torch is off.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (gray < LOW_THRESHOLD) {
                // 光线微弱 展示手电筒
                if (mTorchView != null) {
                    mTorchView.showTorch();
                }
            } else if (gray > HIGH_THRESHOLD) {
                boolean torchOpened = mEngineGestures != null && mEngineGestures.isTorchOn();
                if (!torchOpened && mTorchView != null) {
                    mTorchView.resetState();
                }
            }
        } else {
            // Off the main thread, the same call is reposted to the main thread, where it takes
            // the branch above.
            mRunMainTool.runMainThread(new Runnable() {
                @Override
                public void run() {
                    consumeAvgGrayByScaleTorchView(gray);
                }
            });
        }
    }

    public void setTorchViewAvailability(boolean availability) {
        if (mTorchView != null) {
            mTorchView.setTorchAvailable(availability);
        }
    }

}
