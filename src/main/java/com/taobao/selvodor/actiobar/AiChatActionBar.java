/*
 * Implements the CustomActionBar contract as a RelativeLayout inflated from a fixed layout that
 * holds a back image, a title and a right-side container for option menus. Construction inflates
 * the layout, binds those three views, scales the dp sizes by screen density and applies the
 * global style from ConfigFactory. Option menus arrive either as ready-made views or as MenuItem
 * descriptions that are turned into image or text buttons, and each rebuild clears the container
 * first. Clicks on generated buttons report the item id to the registered listener. A custom view
 * can replace the title in the space between the back button and the menu area.
 */
package com.taobao.selvodor.actiobar;

import android.app.Activity;
import android.content.Context;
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
import com.taobao.selvodor.view.CustomActionBar;
import com.taobao.selvodor.view.MenuItem;

public class AiChatActionBar extends RelativeLayout implements CustomActionBar, View.OnClickListener {
    private static final String TAG = "AiChatActionBar";
    private static final int OPTION_MENU_TEXT_SIZE = 14;
    private static final int OPTION_MENU_ICONFONT_SIZE = 24;

    private ImageView mBackBtn;

    private TextView mTitleTv;

    private LinearLayout mOptionMenuContainer;

    private OnOptionItemSelectedListener mOptionSelectedListener;

    /**
     * These two sizes start as dp values, and init converts them to pixels once; at density 3 they
     * become 144 and 24.
     */
    private int mOptionMenuMinWidth = (int) (48);
    private int mPadding = (int) (8);

    private View mCustomView;

    /**
     * Text colour for generated text menus when an item has no colour of its own. The initial -1
     * is opaque white as an Android colour int, and initStyle replaces it with the style's title
     * colour.
     */
    private int mTextColor = -1;

    public AiChatActionBar(Context context) {
        this(context, null);
    }

    public AiChatActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AiChatActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The colour is looked up by name at runtime, so when the resource is absent the id is 0
        // and the background is left untouched.
        int resid = getResources().getIdentifier("token_bg", "color", getContext().getPackageName());
        if (resid != 0) {
            this.setBackgroundResource(resid);
        }
        // The layout must be inflated into this view before the findViewById calls below can find
        // the back image, title and container.
        inflate(getContext(), getLayoutResource(), this);

        mBackBtn = (ImageView) findViewById(R.id.left_back_img);
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTitleTv = (TextView) findViewById(R.id.fd_title);
        mOptionMenuContainer = (LinearLayout) findViewById(R.id.right_view);
        mOptionMenuMinWidth = (int) (mOptionMenuMinWidth * getResources().getDisplayMetrics().density);
        mPadding = (int) (mPadding * getResources().getDisplayMetrics().density);

        // Runs last because it writes to mTitleTv and sets the background, which overrides the
        // token_bg background applied above.
        initStyle();
    }

    @Override
    public void onBackPressed() {
        // Works only when the context is an Activity; for any other context the cast fails, the
        // exception is swallowed, and nothing happens.
        try {
            ((Activity) getContext()).onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(View... menu) {
        // The container is cleared before the null check, so calling this with no arguments
        // removes every existing menu.
        if (mOptionMenuContainer == null) {
            return;
        }
        mOptionMenuContainer.removeAllViews();
        if (menu == null || menu.length == 0) {
            return;
        }

        for (View view : menu) {
            addOptionMenu(view);
        }
    }

    private void addOptionMenu(View view) {
        if (view == null) {
            return;
        }

        // Keeps a view's own layout params when it has them; otherwise the view gets wrap-content
        // width and full height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        mOptionMenuContainer.addView(view, params);
    }

    @Override
    public void onCreateOptionsMenu(MenuItem... menu) {
        if (mOptionMenuContainer == null) {
            return;
        }
        mOptionMenuContainer.removeAllViews();
        if (menu == null || menu.length == 0) {
            return;
        }

        for (MenuItem item : menu) {
            // createOptionMenu returns null for an item that has neither an icon nor a title, and
            // addOptionMenu silently skips it.
            addOptionMenu(createOptionMenu(item));
        }
    }

    public int getLayoutResource() {
        return R.layout.ah_aic_white_actionbar;
    }

    /**
     * The icon takes priority over the title. A colour of 0 counts as unset, so such items fall
     * back to mTextColor. Each button gets the scaled minimum width and padding, plus the item id
     * so onClick can report it.
     */
    private View createOptionMenu(MenuItem item) {
        View view = null;

        if (item.getIcon() != 0) {
            ImageButton ib = new ImageButton(getContext());
            ib.setImageResource(item.getIcon());
            ib.setBackground(null);
            view = ib;
        } else if (!TextUtils.isEmpty(item.getTitle())) {
            TextView tv = new TextView(getContext());
            view = tv;
            tv.setText(item.getTitle());
            if (item.getColor() != 0) {
                tv.setTextColor(item.getColor());
            } else {
                tv.setTextColor(mTextColor);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, OPTION_MENU_TEXT_SIZE);
            tv.setGravity(Gravity.CENTER);
        }

        if (view != null) {
            view.setMinimumWidth(mOptionMenuMinWidth);
            view.setPadding(mPadding, mPadding, mPadding, mPadding);
            view.setId(item.getId());
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mOptionSelectedListener != null) {
            mOptionSelectedListener.onOptionItemSelected(v.getId());
        }
    }

    @Override
    public void setOptionSelectedListener(OnOptionItemSelectedListener listener) {
        this.mOptionSelectedListener = listener;
    }

    @Override
    public void setActionBarBackground(int resId) {
        this.setBackgroundResource(resId);
    }

    @Override
    public void setTitle(int resId) {
        mTitleTv.setText(resId);
    }

    @Override
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

    @Override
    public void setTitleVisible(int visibility) {
        mTitleTv.setVisibility(visibility);
    }

    @Override
    public void setBackBtnVisible(int visibility) {
        mBackBtn.setVisibility(visibility);
    }



    @Override
    public void setBackBtnColor(int backBtnColor) {
    }

    /**
     * The custom view defaults to filling the whole bar, limited by the rules that setCustomView
     * adds.
     */
    public void setCustomView(View view) {
        setCustomView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCustomView(View view, LayoutParams params) {
        // Removes any earlier custom view so that only one is shown, and hides the title it
        // replaces.
        if (mCustomView != null) {
            removeView(mCustomView);
            mCustomView = null;
        }
        mCustomView = view;
        mTitleTv.setVisibility(View.GONE);

        // The new view is anchored between the back image and the right container and centred
        // vertically; params resolves to RelativeLayout.LayoutParams because this class extends
        // RelativeLayout.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.left_back_img);
        params.addRule(RelativeLayout.LEFT_OF, R.id.right_view);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mCustomView, params);
    }

    @Override
    public void setActionBarStyle(Style style) {
        if (ConfigFactory.getInstance().getActionBarStyle() != null) {
            initStyle();
        }
    }

    @Override
    public void setActionBarBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    /**
     * Storing the title colour in mTextColor lets text menus created later match the title;
     * without a configured style the existing look is kept.
     */
    private void initStyle() {
        IActionBarStyle actionBarStyle = ConfigFactory.getInstance().getActionBarStyle();
        if (actionBarStyle != null) {
            Context context = getContext();
            mTextColor = actionBarStyle.getTitleColor(context);
            setTitleColor(mTextColor);
            mTitleTv.setTextSize(actionBarStyle.getTitleSizeDp(context));
            setBackBtnColor(actionBarStyle.getBackBtnColor(context));
            setBackground(actionBarStyle.getBackground(context));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showMessageMenu() {
        if (mOptionMenuContainer == null || mOptionMenuContainer.getChildCount() > 1) {
            return;
        }
        if (mOptionMenuContainer.getChildCount() == 1) {
            if (mOptionMenuContainer.getChildAt(0).getVisibility() == View.VISIBLE) {
                return;
            }
        }
    }

    @Override
    public void hideMessageMenu() {
    }


}
