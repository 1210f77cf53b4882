/*
 * Contract for a scan page's UI helper: it observes a lifecycle, makes the status bar immersive,
 * sizes a spacer to the status bar, and searches a view tree for the back, picture-select, finder,
 * scan-ray and torch views.
 */
package com.briretec.scan.ui;

import android.view.View;
import android.widget.Space;

import androidx.lifecycle.LifecycleObserver;

import com.briretec.scan.widget.view.ScaleFinderView;
import com.briretec.scan.widget.view.ScanRayView;
import com.briretec.scan.widget.view.TorchView;

interface IScanUiFunction extends LifecycleObserver {

    boolean immersiveStatusBar();

    View findBackViewBySelfView(View view);

    View findSelectPicViewBySelfView(View view);

    void placeholderStatusBar(Space view);

    ScaleFinderView findScaleFinderViewBySelfView(View view);

    ScanRayView findScanRayViewBySelfView(View view);

    TorchView findTorchViewBySelfView(View view);
}
