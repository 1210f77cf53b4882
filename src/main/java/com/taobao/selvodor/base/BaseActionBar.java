/*
 * Stands in for an ActionBar by inflating a custom title layout into a caller-supplied parent,
 * with a left back area, a centered title and a slot for one custom view. Only title, back area,
 * custom view, background and visibility are handled. Tab, navigation, icon, logo, subtitle and
 * display-option methods do nothing and return 0 or null. `show`, `hide` and `isShowing` act on
 * the parent rather than the inflated view. The parent must be non-null, because the constructor
 * adds the title view to it.
 */
package com.taobao.selvodor.base;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.taobao.selvodor.common.R;

public class BaseActionBar extends ActionBar {

    /**
     * Both the title view and each custom view are stretched to fill their container with these
     * match-parent params.
     */
    private final ViewGroup.LayoutParams TITLE_LAYOUTPARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private boolean isLeftShow = true;
    private boolean isRightshow;
    private View mLeftLayout;
    private View mRightLayout;
    private ViewGroup mCustomLayout;
    private TextView mTitleTv;

    private Activity mActivity;
    private View mDefaultView;
    private View mCustomView;
    private View mParent;

    private String mTitleCenter;

    /**
     * Only consulted when the same custom view is set again; see `setCustomView`.
     */
    private boolean isShowCustomView = false;

    private boolean isTitleShow = true;

    public BaseActionBar(Activity activity, ViewGroup parent) {
        mActivity = activity;
        mParent = parent;
        // Inflating with a null root drops the layout's own root params, so explicit params are
        // passed to `addView` instead.
        mDefaultView = View.inflate(activity, R.layout.jk_custom_title, null);
        parent.addView(mDefaultView, TITLE_LAYOUTPARAMS);
        initViews(mDefaultView);
    }

    private void initViews(View view) {
        mLeftLayout = view.findViewById(R.id.jk_title_left_layout);
        mRightLayout = view.findViewById(R.id.jk_title_right_layout);
        mCustomLayout = (ViewGroup) view.findViewById(R.id.jk_title_custom_layout);
        mTitleTv = (TextView) view.findViewById(R.id.jk_title_center_txt);
        // By default tapping the back area behaves like the system back key, until
        // `setBackClickListener` replaces this listener.
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void setCustomView(View view) {
        mCustomView = view;
        // If this exact view is already the slot's first child, it is not re-added, and the title
        // is hidden only when custom display is enabled. Example: calling `setCustomView(v)` twice
        // while custom display is off hides the title on the first call and leaves it as is on the
        // second.
        if (mCustomLayout.getChildCount() > 0 && mCustomView == mCustomLayout
                .getChildAt(0)) {
            if (isShowCustomView) {
                mTitleTv.setVisibility(ViewGroup.GONE);
            }
            return;
        }
        // The slot holds one view at a time. `addView` throws `IllegalStateException` if the view
        // already has another parent.
        mCustomLayout.removeAllViews();
        mCustomLayout.addView(mCustomView, TITLE_LAYOUTPARAMS);
        // A newly placed custom view always hides the title, whatever `isShowCustomView` says.
        mTitleTv.setVisibility(ViewGroup.GONE);
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
        // The supplied layout params are ignored; the shared match-parent params are used instead.
        setCustomView(view);
    }

    @Override
    public void setCustomView(int resourceId) {
        // Inflated with no root, so the resource's root layout params are dropped in favor of the
        // shared params.
        mCustomView = View.inflate(mActivity, resourceId, null);
        setCustomView(mCustomView);
    }

    /**
     * 此处只可传入String类型，不能传入ResId
     *
     * @param title title
     */
    @Override
    public void setTitle(CharSequence title) {
        // A non-String `CharSequence`, such as a `SpannableString`, throws `ClassCastException`
        // here; null passes through. The title is made visible even after
        // `setDisplayShowTitleEnabled(false)`, and `isTitleShow` is not changed.
        mTitleCenter = (String) title;
        mTitleTv.setText(mTitleCenter);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleRes) {
        // Resolves the resource to a String first, so the String-only overload accepts it.
        mTitleCenter = mActivity.getString(titleRes);
        setTitle(mTitleCenter);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // The back area is removed from layout (GONE) rather than left as blank space.
        isLeftShow = showHomeAsUp;
        if (isLeftShow) {
            mLeftLayout.setVisibility(ViewGroup.VISIBLE);
        } else {
            mLeftLayout.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        // A later `setTitle` or `setCustomView` call can change title visibility without updating
        // this flag.
        isTitleShow = showTitle;
        if (isTitleShow) {
            mTitleTv.setVisibility(ViewGroup.VISIBLE);
        } else {
            mTitleTv.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        // Hiding the custom slot does not bring back a title that `setCustomView` hid.
        isShowCustomView = showCustom;
        if (isShowCustomView) {
            mCustomLayout.setVisibility(ViewGroup.VISIBLE);
        } else {
            mCustomLayout.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // The background applies to the inflated title view, not to the parent that `show` and
        // `hide` toggle.
        mDefaultView.setBackgroundDrawable(d);
    }

    public void setBackTextColor(int colorId) {
        // The int is passed straight to `setTextColor(int)`, which takes an ARGB color value.
        TextView leftTxt = (TextView) mLeftLayout.findViewById(R.id.jk_title_left_txt);
        leftTxt.setTextColor(colorId);
    }

    public void setBackTextColor(ColorStateList colors) {
        TextView leftTxt = (TextView) mLeftLayout.findViewById(R.id.jk_title_left_txt);
        leftTxt.setTextColor(colors);
    }

    public void setBackText(CharSequence charSequence) {
        TextView leftTxt = (TextView) mLeftLayout.findViewById(R.id.jk_title_left_txt);
        leftTxt.setText(charSequence);
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        // Replaces the default `onBackPressed` listener set in `initViews`.
        mLeftLayout.setOnClickListener(backClickListener);
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter,
                                           OnNavigationListener callback) {

    }

    @Override
    public void setSelectedNavigationItem(int position) {

    }

    @Override
    public int getSelectedNavigationIndex() {
        return 0;
    }

    @Override
    public int getNavigationItemCount() {
        return 0;
    }

    @Override
    public View getCustomView() {
        // Returns the last view set or inflated, even while the custom slot is hidden.
        return mCustomView;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        // Null until a title has been set.
        return mTitleCenter;
    }

    /**
     * This interface method is not implemented.
     *
     * @return null
     */
    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * This interface method is not implemented.
     *
     * @return 0
     */
    @Override
    public int getNavigationMode() {
        return 0;
    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setNavigationMode(int mode) {

    }

    /**
     * This interface method is not implemented.
     *
     * @return 0
     */
    @Override
    public int getDisplayOptions() {
        return 0;
    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setDisplayOptions(int options) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setDisplayOptions(int options, int mask) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setIcon(int resId) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setIcon(Drawable icon) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setLogo(int resId) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void setLogo(Drawable logo) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void addTab(Tab tab) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void addTab(Tab tab, boolean setSelected) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void addTab(Tab tab, int position) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void removeTab(Tab tab) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void removeTabAt(int position) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void removeAllTabs() {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void selectTab(Tab tab) {

    }

    /**
     * This interface method is not implemented.
     *
     * @return null
     */
    @Override
    public Tab newTab() {
        return null;
    }

    /**
     * This interface method is not implemented.
     *
     * @return null
     */
    @Nullable
    @Override
    public Tab getSelectedTab() {
        return null;
    }

    /**
     * This interface method is not implemented.
     *
     * @return null
     */
    @Override
    public Tab getTabAt(int index) {
        return null;
    }

    /**
     * This interface method is not implemented.
     *
     * @return 0
     */
    @Override
    public int getTabCount() {
        return 0;
    }

    /**
     * This interface method is not implemented.
     *
     * @return 0
     */
    @Override
    public int getHeight() {
        // Always 0, whatever size the title view is actually laid out at.
        return 0;
    }

    @Override
    public void show() {
        if (null != mParent) {
            // Visibility is toggled on the whole parent, so anything else in it is shown or hidden
            // along with the bar.
            mParent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (null != mParent) {
            mParent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        // INVISIBLE and GONE both count as not showing; only VISIBLE returns true.
        return null != mParent && mParent.getVisibility() == View.VISIBLE;
    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {

    }

    /**
     * This interface method is not implemented.
     */
    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {

    }
}
