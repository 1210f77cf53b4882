/*
 * Swaps a target view in its parent for a loading, empty or error view, and back again, at the
 * same child index. Construction records the target's parent (or the window content view when it
 * has none), its layout params and its index there. Show calls pass through showView, which
 * removes whatever occupies that slot and inserts either the target itself or a NestedScrollView
 * wrapping a FrameLayout that holds the hidden target under the state view. State views are
 * inflated lazily from the LoadingConfigInterface ids and cached, and their clickable parts
 * forward to listeners from the fluent setters, so those listeners may be set before or after the
 * first show.
 */
package com.briretec.client.view.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.widget.NestedScrollView;

public class LoadingController implements LoadingInterface {

    private static final String TAG = "LoadingController";

    /**
     * The content view being covered; it is moved in and out of parentView but never replaced, and
     * showView compares against it to tell the restore case from a state view.
     */
    private final View loadingTargetView;
    private final LoadingConfigInterface loadingConfig;

    private LayoutInflater inflater;
    /**
     * Container whose child at currentViewIndex is swapped: the target's own parent, or the
     * window's content view when the target is detached.
     */
    private ViewGroup parentView;
    /**
     * The target's original layout params, captured once so each wrapper and the restored target
     * take the target's place with the same sizing.
     */
    private ViewGroup.LayoutParams targetViewParams;
    private View loadingView;

    private View emptyView;
    private View errorView;
    private View networkErrorView;

    private ImageView ivLoading;

    private ImageView ivEmpty;
    private TextView tvEmpty;
    private TextView tvEmptyTodo;

    private TextView tvError;
    private TextView tvErrorRetry;

    /**
     * Position of the swapped slot within parentView; it stays 0 when the target is not a direct
     * child of parentView.
     */
    private int currentViewIndex;
    /**
     * Starts true before any state is shown; showView then sets it to whether the view it inserted
     * is loadingView.
     */
    private boolean isLoading = true;
    /**
     * Background applied to state views only; 0 means no color is applied.
     */
    @ColorInt
    private int bgColor;

    /**
     * Read at click time by the handlers on the inflated views, so setting or replacing a listener
     * after inflation still takes effect.
     */
    private OnClickListener onEmptyTodoClickListener;
    private OnClickListener onErrorRetryClickListener;


    /**
     * The only way to build a controller; it captures the target's placement at once, so later
     * reparenting of the target is not seen.
     */
    public static LoadingController create(View loadingTargetView, LoadingConfigInterface loadingConfig) {
        return new LoadingController(loadingTargetView, loadingConfig);
    }

    private LoadingController(View loadingTargetView, LoadingConfigInterface loadingConfig) {
        this.loadingTargetView = loadingTargetView;
        this.loadingConfig = loadingConfig;
        // Validation runs first because init dereferences the target right away.
        checkArguments();
        init();
    }

    private void checkArguments() {
        if (loadingTargetView == null) {
            throw new IllegalArgumentException("loadingTargetView can not be null!");
        }
        if (loadingConfig == null) {
            throw new IllegalArgumentException("loadingConfig can not be null!");
        }
    }

    /**
     * Records the inflater, the target's layout params, its parent and its index there. Example: a
     * target that is the third child of a LinearLayout gives currentViewIndex 2; a detached target
     * falls back to android.R.id.content, where the scan finds no match unless the target is among
     * its children, leaving the index at 0.
     */
    private void init() {
        inflater = LayoutInflater.from(loadingTargetView.getContext());
        targetViewParams = loadingTargetView.getLayoutParams();
        if (loadingTargetView.getParent() != null) {
            parentView = (ViewGroup) loadingTargetView.getParent();
        } else {
            parentView = loadingTargetView.getRootView().findViewById(android.R.id.content);
        }
        int size = parentView.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = parentView.getChildAt(i);
            if (loadingTargetView == view) {
                currentViewIndex = i;
                break;
            }
        }
    }

    private void initEmptyView() {
        if (loadingConfig.getEmptyLayoutId() == 0) {
            return;
        }
        if (emptyView == null) {
            emptyView = inflater.inflate(loadingConfig.getEmptyLayoutId(), null);
        }
        if (emptyView == null) {
            return;
        }
        View view = emptyView.findViewById(loadingConfig.getEmptyImageViewId());
        if (view instanceof ImageView) {
            ivEmpty = (ImageView) view;
        }
        view = emptyView.findViewById(loadingConfig.getEmptyTextViewId());
        if (view instanceof TextView) {
            tvEmpty = (TextView) view;
        }
        view = emptyView.findViewById(loadingConfig.getEmptyTodoViewId());
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEmptyTodoClickListener != null) {
                        onEmptyTodoClickListener.onClick(v);
                    }
                }
            });
            if (view instanceof TextView) {
                tvEmptyTodo = (TextView) view;
            }
        }
    }

    /**
     * Same lazy inflate-and-cache as the empty view. When the retry id resolves to nothing, the
     * error layout root becomes the retry target instead.
     */
    private void initErrorView() {
        if (loadingConfig.getErrorLayoutId() == 0) {
            return;
        }
        if (errorView == null) {
            errorView = inflater.inflate(loadingConfig.getErrorLayoutId(), null);
        }
        if (errorView == null) {
            return;
        }
        View view = errorView.findViewById(loadingConfig.getErrorTextViewId());
        if (view instanceof TextView) {
            tvError = (TextView) view;
        }
        view = errorView.findViewById(loadingConfig.getErrorRetryViewId());
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onErrorRetryClickListener != null) {
                        onErrorRetryClickListener.onClick(v);
                    }
                }
            });
            if (view instanceof TextView) {
                tvErrorRetry = (TextView) view;
            }
        } else {
            setErrorRootViewClick(errorView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onErrorRetryClickListener != null) {
                        onErrorRetryClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Inflates and caches the loading layout, keeping its image view only when the configured id
     * resolves to an ImageView, so showView can start or stop an AnimationDrawable on it.
     */
    private void initLoadingView() {
        if (loadingConfig.getLoadingLayoutId() == 0) {
            return;
        }
        if (loadingView == null) {
            loadingView = inflater.inflate(loadingConfig.getLoadingLayoutId(), null);
        }
        if (loadingView == null) {
            return;
        }
        View view = loadingView.findViewById(loadingConfig.getLoadingImageViewId());
        if (view instanceof ImageView) {
            ivLoading = (ImageView) view;
        }
    }

    private void initNetworkErrorView() {
        if (loadingConfig.getNetworkErrorLayoutId() == 0) {
            return;
        }
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(loadingConfig.getNetworkErrorLayoutId(), null);
        }
        if (networkErrorView == null) {
            return;
        }
        View view = networkErrorView.findViewById(loadingConfig.getNetworkErrorRetryViewId());
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onErrorRetryClickListener != null) {
                        onErrorRetryClickListener.onClick(v);
                    }
                }
            });
        } else {
            setErrorRootViewClick(networkErrorView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onErrorRetryClickListener != null) {
                        onErrorRetryClickListener.onClick(v);
                    }
                }
            });
        }
    }


    private boolean isNetworkConnected(Context context) throws Throwable {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = com.alibaba.wireless.security.aopsdk.replace.android.net.ConnectivityManager.getActiveNetworkInfo(connectivityManager);
            if (networkInfo != null && networkInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void replaceView(View oldView, View newView) {
        ViewGroup mParent = (ViewGroup) newView.getParent();
        if (mParent != null)
            mParent.removeView(newView);
        mParent = (ViewGroup) oldView.getParent();
        if (mParent != null) {
            int index = -1;
            int size = mParent.getChildCount();
            for (int i = 0; i < size; i++) {
                View v = mParent.getChildAt(i);
                if (v == oldView) {
                    index = i;
                }
            }
            mParent.removeViewAt(index);
            mParent.addView(newView, index, oldView.getLayoutParams());
        }
    }

    /**
     * Attaches a retry handler to an error root. A ScrollView or NestedScrollView gets the handler
     * on its first child instead; any exception, such as a null child in an empty scroll view, is
     * swallowed and leaves the root without a handler.
     */
    private void setErrorRootViewClick(View view, View.OnClickListener onClickListener) {
        try {
            if (view instanceof ScrollView || view instanceof NestedScrollView) {
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.getChildAt(0).setOnClickListener(onClickListener);
            } else {
                view.setOnClickListener(onClickListener);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void showNetworkError() {
        if (networkErrorView != null) {
            showView(networkErrorView);
        } else {
            initNetworkErrorView();
            if (networkErrorView == null) {
                return;
            }
            showView(networkErrorView);
        }
    }

    /**
     * Core swap, called with the target or a state view. The early return means re-showing the
     * target while it already sits in the slot does nothing, not even updating isLoading; state
     * views are always wrapped, so they never match the slot and are rewrapped on each call.
     */
    private void showView(View view) {
        if (view == null || parentView.getChildAt(currentViewIndex) == view) {
            return;
        }
        if (bgColor != 0 && loadingTargetView != view) {
            view.setBackgroundColor(bgColor);
        }
        // Detach the view from any earlier wrapper first, because addView rejects a child that
        // already has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // Drops whatever occupies the slot: the target itself, or the previous wrapper, which may
        // still hold the target.
        parentView.removeViewAt(currentViewIndex);

        if (loadingTargetView == view) {
            loadingTargetView.setVisibility(View.VISIBLE);
            parentView.addView(loadingTargetView, currentViewIndex, targetViewParams);
        } else {
            // State views go into a fill-viewport NestedScrollView holding a FrameLayout, so a
            // short state layout still fills the target's area while a taller one can scroll.
            NestedScrollView nestedScrollView = new NestedScrollView(loadingTargetView.getContext());
            nestedScrollView.setFillViewport(true);
            parentView.addView(nestedScrollView, currentViewIndex, targetViewParams);
            ViewGroup.LayoutParams core = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(loadingTargetView.getContext());
            nestedScrollView.addView(frameLayout, core);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The target moves into the new FrameLayout, hidden at index 0, so it stays attached
            // and showTarget can pull it back; the state view sits above it at index 1 and is made
            // clickable and focusable, so it takes touches itself instead of passing them to views
            // behind the wrapper.
            ViewGroup oldParent = (ViewGroup) loadingTargetView.getParent();
            if (oldParent != null) {
                oldParent.removeView(loadingTargetView);
            }
            frameLayout.addView(loadingTargetView, 0, layoutParams);
            loadingTargetView.setVisibility(View.GONE);
            frameLayout.addView(view, 1, layoutParams);
            view.setClickable(true);
            view.setFocusable(true);
        }

        // The loading animation runs only while loadingView is shown and is stopped on any other
        // swap; nothing happens unless the image's drawable is an AnimationDrawable.
        isLoading = view == loadingView;
        if (ivLoading != null) {
            Drawable drawable = ivLoading.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                if (isLoading) {
                    ((AnimationDrawable) drawable).start();
                } else {
                    ((AnimationDrawable) drawable).stop();
                }
            }
        }
    }


    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Takes effect on the next state view shown; views already colored keep their color, and
     * passing 0 stops further coloring.
     */
    public LoadingController setBgColor(@ColorInt int color) {
        this.bgColor = color;
        return this;
    }

    public LoadingController setOnEmptyTodoClickListener(OnClickListener onEmptyTodoClickListener) {
        this.onEmptyTodoClickListener = onEmptyTodoClickListener;
        return this;
    }

    public LoadingController setOnErrorRetryClickListener(OnClickListener onErrorRetryClickListener) {
        this.onErrorRetryClickListener = onErrorRetryClickListener;
        return this;
    }

    @Override
    public void showTarget() {
        // Restores the target into the slot with its original layout params and makes it visible
        // again.
        showView(loadingTargetView);
    }

    @Override
    public void showEmpty() {
        showEmpty("");
    }

    @Override
    public void showEmpty(String emptyText) {
        showEmpty(emptyText, "");
    }

    @Override
    public void showEmpty(String emptyText, String todoText) {
        showEmpty(0, emptyText, todoText);
    }

    @SuppressLint("InflateParams")
    private void showEmpty(@DrawableRes int emptyImageResId, Drawable emptyImage, String emptyText, String todoText, View emptyViewOut) {
        if (emptyViewOut != null) {
            emptyView = emptyViewOut;
            showView(emptyViewOut);
            return;
        }

        initEmptyView();
        // Nothing is shown when the config has no empty layout and no view was supplied before.
        if (emptyView == null) {
            return;
        }

        if (ivEmpty != null) {
            // A nonzero resource id wins over a drawable; with neither, the image stays as last
            // set.
            if (emptyImageResId != 0) {
                ivEmpty.setImageResource(emptyImageResId);
            } else if (emptyImage != null) {
                ivEmpty.setImageDrawable(emptyImage);
            }
        }

        if (tvEmpty != null) {
            if (!TextUtils.isEmpty(emptyText)) {
                tvEmpty.setText(emptyText);
            }
        }

        if (tvEmptyTodo != null) {
            if (!TextUtils.isEmpty(todoText)) {
                tvEmptyTodo.setVisibility(View.VISIBLE);
                tvEmptyTodo.setText(todoText);
            } else {
                tvEmptyTodo.setVisibility(View.GONE);
            }
        }

        showView(emptyView);
    }

    @Override
    public void showEmpty(@DrawableRes int emptyImageResId, String emptyText) {
        showEmpty(emptyImageResId, emptyText, "");
    }

    @Override
    public void showEmpty(@DrawableRes int emptyImageResId, String emptyText, String todoText) {
        showEmpty(emptyImageResId, null, emptyText, todoText, null);
    }

    /**
     * Passing null falls through to the configured layout, because the shared path takes the
     * supplied view only when it is non-null.
     */
    @Override
    public void showEmpty(View emptyView) {
        showEmpty(0, null, "", "", emptyView);
    }

    @Override
    public void showEmpty(Drawable emptyImage, String emptyText) {
        showEmpty(emptyImage, emptyText, "");
    }

    @Override
    public void showEmpty(Drawable emptyImage, String emptyText, String todoText) {
        showEmpty(0, emptyImage, emptyText, todoText, null);
    }

    @Override
    public void showError() {
        showError("");
    }

    /**
     * Retry is shown by default; an empty retry text keeps the layout's own label.
     */
    @Override
    public void showError(String errorText) {
        showError(errorText, true);
    }

    @Override
    public void showError(String errorText, boolean showRetry) {
        showError(errorText, showRetry, "", null);
    }

    @Override
    public void showError(String errorText, String retryText) {
        showError(errorText, true, retryText, null);
    }

    @Override
    public void showError(View errorViewOut) {
        showError("", true, "", errorViewOut);
    }

    /**
     * Mirrors the empty path: a supplied view replaces the cached errorView, and otherwise the
     * inflated layout gets its message and retry visibility. Example: showError("Timeout", false)
     * sets the message and hides the retry view, while its click handler stays attached.
     */
    @SuppressLint("InflateParams")
    private void showError(String errorText, boolean showRetry, String retryText, View errorViewOut) {
        if (errorViewOut != null) {
            errorView = errorViewOut;
            showView(errorViewOut);
            return;
        }

        initErrorView();
        if (errorView == null) {
            return;
        }

        if (tvError != null) {
            if (!TextUtils.isEmpty(errorText)) {
                tvError.setText(errorText);
            }
        }

        if (tvErrorRetry != null) {
            if (showRetry) {
                tvErrorRetry.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(retryText)) {
                    tvErrorRetry.setText(retryText);
                }
            } else {
                tvErrorRetry.setVisibility(View.GONE);
            }
        }

        showView(errorView);
    }

    @Override
    public void showLoading() {
        showLoading(0, null, null);
    }

    @Override
    public void showLoading(@DrawableRes int loadingImageResId) {
        showLoading(loadingImageResId, null, null);
    }

    @Override
    public void showLoading(Drawable loadingImage) {
        showLoading(0, loadingImage, null);
    }

    @Override
    public void showLoading(View loadingViewOut) {
        showLoading(0, null, loadingViewOut);
    }

    /**
     * Mirrors the other states. A supplied view becomes loadingView, so isLoading reports true
     * while it is shown; when neither a resource nor a drawable is given, the image stays as last
     * set.
     */
    @SuppressLint("InflateParams")
    private void showLoading(@DrawableRes int loadingImageResId, Drawable loadingImage, View loadingViewOut) {
        if (loadingViewOut != null) {
            loadingView = loadingViewOut;
            showView(loadingViewOut);
            return;
        }

        initLoadingView();
        if (loadingView == null) {
            return;
        }

        if (ivLoading != null) {
            if (loadingImageResId != 0) {
                ivLoading.setImageResource(loadingImageResId);
            } else if (loadingImage != null) {
                ivLoading.setImageDrawable(loadingImage);
            }
        }

        showView(loadingView);
    }
}
