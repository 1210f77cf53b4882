/*
 * Action bar layout with a back button, a title and a right-hand row of option menu views. It is
 * built by inflating a layout resource and styled from a global action bar style when one is
 * configured. Option menus are rebuilt from scratch on each onCreateOptionsMenu call, either from
 * MenuItem descriptions turned into icon or text views, or from views supplied directly. Every
 * generated menu view reports clicks through onClick to one OnOptionItemSelectedListener using the
 * item id. A custom view can replace the title, placed between the back button and the menu row.
 */
package com.taobao.selvodor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.common.R;
import com.taobao.selvodor.config.ConfigFactory;
import com.taobao.selvodor.config.IActionBarStyle;

/**
 * 默认白色Actionbar
 */
public class DefaultActionBar extends RelativeLayout implements
        CustomActionBar,
        View.OnClickListener {

    private static final String TAG = DefaultActionBar.class.getSimpleName();

    private static final int OPTION_MENU_TEXT_SIZE = 14;
    private static final int OPTION_MENU_ICONFONT_SIZE = 24;

    private ImageView mBackBtn;
    private TextView mTitleTv;
    private LinearLayout mOptionMenuContainer;

    /**
     * The minimum menu width and padding start in dp and are multiplied by screen density once in
     * init, so they hold pixels after construction. For example, density 3 turns 48 into 144.
     */
    private int mOptionMenuMinWidth = 48;
    /**
     * Default text color for text menu items, overwritten by the configured style's title color or
     * by setActionBarStyle.
     */
    private int mTextColor = Color.WHITE;
    private int mPadding = 8;

    /**
     * Holds the single custom view currently added, so a later setCustomView can remove it first.
     */
    private View mCustomView;

    private OnOptionItemSelectedListener mOptionSelectedListener;

    /*
     * constructor methods
     */
    public DefaultActionBar(Context context) {
        this(context, null);
    }

    public DefaultActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DefaultActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getLayoutResource is called from the constructor, so a subclass override runs before
        // that subclass's own fields are initialised. The inflated layout must contain left_back,
        // fd_title and right_view.
        inflate(getContext(), getLayoutResource(), this);
        mBackBtn = (ImageView) findViewById(R.id.left_back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.fd_title);
        mOptionMenuContainer = (LinearLayout) findViewById(R.id.right_view);
        // The compound assignment multiplies by a float density and truncates the product back to
        // an int.
        mOptionMenuMinWidth *= getResources().getDisplayMetrics().density;
        mPadding *= getResources().getDisplayMetrics().density;
        initStyle();
    }

    private void initStyle() {
        // Without a configured style, the layout's own colors stay and mTextColor remains white.
        IActionBarStyle style = ConfigFactory.getInstance().getActionBarStyle();
        if (style != null) {
            Context context = getContext();
            mTextColor = style.getTitleColor(context);
            setTitleColor(mTextColor);
            mTitleTv.setTextSize(style.getTitleSizeDp(context));
            setBackBtnColor(style.getBackBtnColor(context));
            setBackground(style.getBackground(context));
        }
    }

    public int getLayoutResource() {
        return R.layout.selvodor_white_actionbar;
    }

    @Override
    public void onBackPressed() {
        // This only works when the context is an Activity; any other context raises a
        // ClassCastException that is caught and ignored.
        try {
            ((Activity) getContext()).onBackPressed();
        } catch (Exception e) {
        }
    }

    private void addOptionMenu(View menuView) {
        if (menuView == null) {
            return;
        }

        // A view without layout params gets wrap-content width and match-parent height in the row.
        ViewGroup.LayoutParams lp = menuView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mOptionMenuContainer.addView(menuView, lp);
    }

    private View createOptionMenu(MenuItem item) {
        View menuView = null;
        // An icon resource takes precedence over a title. An item with neither yields null, which
        // addOptionMenu skips.
        if (item.getIcon() != 0) {
            ImageButton ibtn = new ImageButton(getContext());
            ibtn.setImageResource(item.getIcon());
            ibtn.setBackground(null);
            menuView = ibtn;
        } else if (!TextUtils.isEmpty(item.getTitle())) {
            TextView tv = new TextView(getContext());
            menuView = tv;
            tv.setText(item.getTitle());
            // A color of 0 means unset, so the bar's current text color is used instead.
            if (item.getColor() != 0) {
                tv.setTextColor(item.getColor());
            } else {
                tv.setTextColor(mTextColor);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, OPTION_MENU_TEXT_SIZE);
            tv.setGravity(Gravity.CENTER);
        }

        if (null != menuView) {
            menuView.setMinimumWidth(mOptionMenuMinWidth);
            menuView.setPadding(mPadding, mPadding, mPadding, mPadding);
            // The item id becomes the view id, which onClick passes to the listener to tell items
            // apart.
            menuView.setId(item.getId());
            menuView.setOnClickListener(this);
        }

        return menuView;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setActionBarBackgroundColor(int color) {
        this.setBackgroundColor(color);
    }

    @Override
    public void setActionBarBackground(int resId) {
        this.setBackgroundResource(resId);
    }

    @Override
    public void setOptionSelectedListener(OnOptionItemSelectedListener listener) {
        mOptionSelectedListener = listener;
    }

    @Override
    public void setBackBtnVisible(int visibility) {
        mBackBtn.setVisibility(visibility);
    }

    @Override
    public void setTitleVisible(int visibility) {
        mTitleTv.setVisibility(visibility);
    }

    @Override
    public void setActionBarStyle(Style style) {
        // The result depends only on whether a global style is configured. If it is, that style is
        // reapplied; otherwise a fixed header background and a gray title color are set.
        if (ConfigFactory.getInstance().getActionBarStyle() != null) {
            initStyle();
            return;
        }
        setActionBarBackground(R.drawable.ddt_header_bg);
        mTextColor = getResources().getColor(R.color.selvodor_ui_color_gray_666666);
        mTitleTv.setTextColor(mTextColor);
    }

    @Override
    public void setBackBtnColor(int color) {
    }

    @Override
    public void showMessageMenu() {
        if (mOptionMenuContainer == null) {
            return;
        }

        if (mOptionMenuContainer.getChildCount() == 1) {
            View view = mOptionMenuContainer.getChildAt(0);
            if (view != null) {
                view.getVisibility();
            }
        }
    }

    @Override
    public void hideMessageMenu() {

    }

    @Override
    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        if (mOptionSelectedListener != null) {
            mOptionSelectedListener.onOptionItemSelected(v.getId());
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuItem... options) {
        if (mOptionMenuContainer == null) {
            return;
        }
        // Old menu views are removed before the empty check, so a call with no items clears the
        // row.
        mOptionMenuContainer.removeAllViews();

        if (options == null || options.length == 0) {
            return;
        }

        for (MenuItem op : options) {
            addOptionMenu(createOptionMenu(op));
        }
    }

    @Override
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(int title) {
        mTitleTv.setText(title);
    }

    public void setCustomView(View view) {
        // The default params fill the bar, and the two-argument form then adds rules that confine
        // the view between the back button and the menu row.
        setCustomView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCustomView(View view, RelativeLayout.LayoutParams lp) {
        // Any previous custom view is removed, so at most one is attached.
        if (null != mCustomView) {
            removeView(mCustomView);
            mCustomView = null;
        }

        mCustomView = view;

        // The title stays hidden afterwards until setTitleVisible shows it again.
        mTitleTv.setVisibility(View.GONE);

        // The caller's params object is modified in place by these rules.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_back);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.right_view);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mCustomView, lp);
    }

    @Override
    public void onCreateOptionsMenu(View... optionsView) {
        if (mOptionMenuContainer == null) {
            return;
        }
        // Supplied views are added as they are and keep their own ids and click handling; only
        // missing layout params are filled in.
        mOptionMenuContainer.removeAllViews();

        if (optionsView == null || optionsView.length == 0) {
            return;
        }

        for (View op : optionsView) {
            addOptionMenu(op);
        }
    }
}
