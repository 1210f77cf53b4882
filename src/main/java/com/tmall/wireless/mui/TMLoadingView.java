/*
 * Shows a full-width animated loading overlay as its own toast-type window above the app, and
 * removes it again. The constructor inflates one layout holding three image views. showLoading
 * picks the view for the chosen style, starts its frame animation, then adds the root view to the
 * WindowManager, or updates its layout if it is already added. The window height is the Activity's
 * visible frame minus the status bar and action bar. dismiss removes the window and clears the
 * remembered style, so a later showLoading runs in full.
 */
package com.tmall.wireless.mui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.taobao.alijk.ui.R;
import com.tmall.wireless.mui.utils.TMLog;

import java.lang.reflect.Field;

public class TMLoadingView {
	public static final String TAG = TMLoadingView.class.getName();
	
	private View mLoadingRootView;
	private ImageView mItemLoadingView;
	private ImageView mCatLoadingView;
	private ImageView mCatWithBgLoadingView;
	
	private Context mContext;
	
	/**
	 * True only between a successful addView and a successful removeViewImmediate; it decides
	 * between adding and updating the window, and whether dismiss has anything to remove.
	 */
	private boolean mViewAdded = false;
	/**
	 * Defaults to true, which makes the overlay window untouchable so touches reach the screen
	 * below; read only when addToWindow builds the flags.
	 */
	private boolean mTouchble = true;
	
	/**
	 * Style currently on screen, or null when nothing is shown.
	 */
	private LoadStyle mLoadStyle;
	
	public static enum LoadStyle {
		STYLE_ITEM, STYLE_CAT, STYLE_CAT_WITH_BG, STYLE_CAT_BLACK_BG
	}

	@SuppressLint("InflateParams")
	public TMLoadingView(Context mContext) {
		this.mContext = mContext;
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the root view is attached straight to the WindowManager,
		// not to a view hierarchy.
		mLoadingRootView = inflater.inflate(R.layout.tm_loading_view, null);
		mItemLoadingView = (ImageView) mLoadingRootView.findViewById(R.id.loadingView_item);
		mCatLoadingView = (ImageView) mLoadingRootView.findViewById(R.id.loadingView_cat);
		mCatWithBgLoadingView = (ImageView) mLoadingRootView.findViewById(R.id.loadingView_cat_with_bg);
	}
	
	public void showLoading() {
		showLoading(LoadStyle.STYLE_CAT);
	}

	public void showLoading(LoadStyle style) {
		// A repeat call with the style already showing returns early, so the animation is not
		// restarted and the window is not updated.
		if (mLoadStyle != null && mLoadStyle == style)
			return;

		// A null style falls back to the cat animation, the same default as the no-argument
		// overload.
		mLoadStyle = style == null ? LoadStyle.STYLE_CAT : style;

		if (mLoadStyle == LoadStyle.STYLE_ITEM) {
			mItemLoadingView.setVisibility(View.VISIBLE);
			mCatLoadingView.setVisibility(View.GONE);
			mCatWithBgLoadingView.setVisibility(View.GONE);
			// The cast expects the layout to give this image an AnimationDrawable; start is what
			// makes its frames run.
			AnimationDrawable shapeAnimationDrawable = (AnimationDrawable) mItemLoadingView.getDrawable();
			shapeAnimationDrawable.start();
		} else if (mLoadStyle == LoadStyle.STYLE_CAT) {
			mItemLoadingView.setVisibility(View.GONE);
			mCatLoadingView.setVisibility(View.VISIBLE);
			mCatWithBgLoadingView.setVisibility(View.GONE);
			AnimationDrawable shapeAnimationDrawable = (AnimationDrawable) mCatLoadingView.getDrawable();
			shapeAnimationDrawable.start();
		} else if (mLoadStyle == LoadStyle.STYLE_CAT_WITH_BG) {
			mItemLoadingView.setVisibility(View.GONE);
			mCatLoadingView.setVisibility(View.GONE);
			mCatWithBgLoadingView.setVisibility(View.VISIBLE);
			mCatWithBgLoadingView.setBackgroundResource(R.drawable.tm_black_coner_shap);
			AnimationDrawable shapeAnimationDrawable = (AnimationDrawable) mCatWithBgLoadingView.getDrawable();
			shapeAnimationDrawable.start();
		} else if (mLoadStyle == LoadStyle.STYLE_CAT_BLACK_BG) {
			mItemLoadingView.setVisibility(View.GONE);
			mCatLoadingView.setVisibility(View.GONE);
			mCatWithBgLoadingView.setVisibility(View.VISIBLE);
			mCatWithBgLoadingView.setBackgroundResource(R.drawable.tm_selvodor_loading_dark);
			AnimationDrawable shapeAnimationDrawable = (AnimationDrawable) mCatWithBgLoadingView.getDrawable();
			shapeAnimationDrawable.start();
		}
		
		addToWindow();
	}
	
	public void dismiss() {
		// Cleared before removal, so even a failed removal lets the next showLoading run again.
		mLoadStyle = null;
		if (mViewAdded) {
			mLoadingRootView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				try {
					wm.removeViewImmediate(mLoadingRootView);
					// Left true when removal throws, so a later dismiss tries again.
					mViewAdded = false;
				} catch (Exception e) {
					TMLog.Loge(TAG, e.getMessage());
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addToWindow() {
		try {
			int height = getLoadingHeight();
			// A zero height, as for a non-Activity context, makes the overlay fill the whole
			// screen.
			height = height > 0 ? height : LayoutParams.MATCH_PARENT;
			
			// When outside touches are allowed, the overlay itself lets touches pass through
			int textFlags = (mTouchble ? LayoutParams.FLAG_NOT_TOUCHABLE : 0)
					| LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_KEEP_SCREEN_ON;
			LayoutParams wmlp = new LayoutParams(LayoutParams.MATCH_PARENT, height,
					LayoutParams.TYPE_TOAST, textFlags, PixelFormat.TRANSLUCENT);
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			// Bottom gravity with the reduced height puts the overlay just under the action bar: a
			// frame bottom of 1920, a top of 75 and a 168 pixel action bar give a 1677 pixel
			// window ending at the screen bottom.
			wmlp.gravity = Gravity.BOTTOM;
			if (!mViewAdded) {
				// Made visible again because dismiss hid the root view before removing it.
				mLoadingRootView.setVisibility(View.VISIBLE);
				wm.addView(mLoadingRootView, wmlp);
				mViewAdded = true;
			} else {
				wm.updateViewLayout(mLoadingRootView, wmlp);
			}
		} catch (Exception e) {
			TMLog.Loge(TAG, e.getMessage());
		}
	}
	
	private int getLoadingHeight() {
		int result = 0;
		
		if (mContext instanceof Activity) {
			Rect frame = new Rect();
			Activity mActivity = (Activity) mContext;
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int top = frame.top;
			// A zero top is taken to mean the frame is not known yet, so the status bar height is
			// read from resources instead.
			if (top == 0) {
				top = getStatusBarHeight();
			}
			int actionbarHeight = 0;
			if (mActivity.getActionBar() != null) {
				actionbarHeight = mActivity.getActionBar().getHeight();
				// An action bar that has not been measured reports zero, so the theme's
				// actionBarSize is used instead.
				actionbarHeight = actionbarHeight == 0 ? getActionBarHeight() : actionbarHeight;
			}
			
			result = frame.bottom - top - actionbarHeight;
		}
		
		return result;
	}
	
	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Returns 0 when the theme does not resolve actionBarSize; otherwise the complex dimension
		// is converted to pixels for the current display.
		if (mContext.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext
					.getResources().getDisplayMetrics());
		}
		
		return actionBarHeight;
	}
	
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels; any failure leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return statusBarHeight;
	}
	
	/**
	 * Takes effect only on the next showLoading call that reaches addToWindow.
	 */
	public void setOutsideTouchble(boolean touchble) {
		this.mTouchble = touchble;
	}
}
