/*
 * Implements the scan-page UI helper for a FragmentActivity and registers itself as that
 * activity's lifecycle observer when built. Each find method walks a view tree depth-first,
 * checking a view before its children and children in index order, and returns the first match or
 * null. The back and picture-select views are matched by a tag string from resources, and the
 * three scan widgets are matched by type. immersiveStatusBar lets content draw under a transparent
 * status bar, and placeholderStatusBar gives a Space the status bar's height so content can sit
 * below the bar.
 */
package com.briretec.scan.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.briretec.scan.sdk.R;
import com.briretec.scan.widget.view.ScaleFinderView;
import com.briretec.scan.widget.view.ScanRayView;
import com.briretec.scan.widget.view.TorchView;

public class PageUIBridge implements IScanUiFunction {

    private final FragmentActivity mContext;

    public PageUIBridge(FragmentActivity context) {
        mContext = context;
        // Registering here ties this bridge to the activity's lifecycle as soon as it is built.
        mContext.getLifecycle().addObserver(this);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the resource is absent, so the height then falls back to 0 pixels.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public View findBackViewBySelfView(View view) {
        // findViewWithTag compares tags with equals, so the tag set in the layout must equal this
        // resource string. A hit at or under this view returns at once.
        View rlt_back =
                view.findViewWithTag(view.getContext().getString(R.string.ah_scan_sdk_scan_back_view_tag));
        if (rlt_back != null) {
            return rlt_back;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Falls back to visiting the children in index order, and the first non-null result
            // wins. With several tagged views, the one earliest in the tree is returned.
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                View v = findBackViewBySelfView(viewGroup.getChildAt(idx));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public ScaleFinderView findScaleFinderViewBySelfView(View view) {
        // This is an instanceof test, so subclasses of ScaleFinderView also match. The view itself
        // is checked before its children.
        if (view instanceof ScaleFinderView) {
            return (ScaleFinderView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                ScaleFinderView v = findScaleFinderViewBySelfView(viewGroup.getChildAt(idx));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public ScanRayView findScanRayViewBySelfView(View view) {
        if (view instanceof ScanRayView) {
            return (ScanRayView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                ScanRayView v = findScanRayViewBySelfView(viewGroup.getChildAt(idx));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public View findSelectPicViewBySelfView(View view) {
        // Same search as the back view, but keyed by the picture-select tag string.
        View rlt_back =
                view.findViewWithTag(view.getContext().getString(R.string.ah_scan_sdk_scan_select_pic_view_tag));
        if (rlt_back != null) {
            return rlt_back;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                View v = findSelectPicViewBySelfView(viewGroup.getChildAt(idx));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public TorchView findTorchViewBySelfView(View view) {
        // Same pre-order, first-match type search as the finder and ray lookups.
        if (view instanceof TorchView) {
            return (TorchView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                TorchView v = findTorchViewBySelfView(viewGroup.getChildAt(idx));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public boolean immersiveStatusBar() {
        // 设置状态栏沉浸
        boolean results = false;
        try {
            // Also turns the screen on and keeps it on while this window is shown. These flags are
            // separate from the status bar setup.
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // LAYOUT_FULLSCREEN lets content draw beneath the status bar, which is why
            // placeholderStatusBar is needed to push content below the bar.
            mContext.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE//防止系统栏隐藏时内容区域大小发生变化
            );
            // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
            // so this flag comes before the transparent colour.
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mContext.getWindow().setStatusBarColor(Color.TRANSPARENT);
            results = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Passing 0, 0 disables the enter and exit animations for the pending activity transition.
        mContext.overridePendingTransition(0, 0);
        return results;
    }

    @Override
    public void placeholderStatusBar(Space view) {
        // The Space must already have layout params, for example from being inflated in a parent.
        // Otherwise getLayoutParams returns null and the next line throws. setLayoutParams is
        // called again so that the new height triggers a relayout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getStatusBarHeight(mContext);
        view.setLayoutParams(layoutParams);
    }
}
