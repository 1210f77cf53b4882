/*
 * Action bar view that inflates its layout into itself, then wires a back button, a title text and
 * a right-hand container for option views. init runs from every constructor and fills the fields
 * that the setters rely on. Option views without their own click handler report clicks to onClick,
 * which passes the clicked view's id to the option listener. setCustomView replaces the bar's
 * whole content, including the back button, title and option container.
 */
package com.briretec.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretec.client.base.view.IAHActionBar;
import com.briretec.client.designpattern.R;

/**
 * 默认的actionbar
 */
public class AHDefaultActionBar extends RelativeLayout implements IAHActionBar, View.OnClickListener {
    private static final String TAG = "DefaultActionBar";
    private View mBackBtn;
    private TextView mTitleTv;
    private LinearLayout mOptionMenuContainer;
    private OnOptionItemSelectedListener mOptionSelectedListener;

    public AHDefaultActionBar(Context context) {
        this(context, null);
    }

    public AHDefaultActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AHDefaultActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void addOptionMenu(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (null == layoutParams) {
            // Options default to wrapping their width and filling the bar's height.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // An option view that carries its own click handler keeps it.
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(this);
        }
        mOptionMenuContainer.addView(view, layoutParams);
    }

    private void init() {
        // Passing this as the root attaches the layout's children directly to this RelativeLayout.
        inflate(getContext(), getLayoutResource(), this);
        mBackBtn = findViewById(R.id.left_back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleTv = (TextView)findViewById(R.id.fd_title);
        mOptionMenuContainer = (LinearLayout)findViewById(R.id.right_view);

        // Styling runs after the lookups because setBackBtnColor and setTitleColor use mBackBtn
        // and mTitleTv.
        initStyle();
    }

    private void initStyle(){
        setActionBarBackground(R.color.ahui_color_white);
        setBackBtnColor(getResources().getColor(R.color.ahui_color_c3));
        setTitleColor(getResources().getColor(R.color.ahui_color_c3));
    }

    /**
     * Called from the constructor through init. A replacement layout still needs the left_back,
     * fd_title and right_view ids for the lookups and the back-button wiring.
     */
    public int getLayoutResource() {
        return R.layout.ahbase_default_actionbar;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onBackPressed() {
        try {
            // If no Activity is found behind the context the cast throws, the exception is
            // swallowed, and nothing happens.
            Context context = getContext();
            // Walks down the chain of wrapped contexts until it reaches an Activity or a context
            // that wraps nothing.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Activity activity = (Activity)context;
            activity.onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        if (mOptionSelectedListener != null) {
            // Only the view id is passed on, so option views need distinct ids to be told apart.
            mOptionSelectedListener.onOptionItemSelected(view.getId());
        }
    }

    @Override
    public void onCreateOptionsMenu(View... menu) {
        if (mOptionMenuContainer == null) {
            return;
        }
        // Earlier options are removed on every call, so each call replaces the menu. A null or
        // empty menu just clears it.
        mOptionMenuContainer.removeAllViews();
        if (menu != null && menu.length != 0) {
            for (View view : menu) {
                addOptionMenu(view);
            }
        }
    }

    @Override
    public void setActionBarBackground(int resId) {
        setBackgroundResource(resId);
    }

    @Override
    public void setActionBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setBackBtnColor(int color) {
        // Only an AHIconFont back button is recolored. Other view types ignore the color.
        if (mBackBtn instanceof AHIconFont) {
            ((AHIconFont) mBackBtn).setTextColor(color);
        }
    }

    @Override
    public void setBackBtnVisible(int visibility) {
        mBackBtn.setVisibility(visibility);
    }

    @Override
    public void setCustomView(View view) {
        setCustomView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOptionSelectedListener(OnOptionItemSelectedListener listener) {
        mOptionSelectedListener = listener;
    }

    @Override
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        mTitleTv.setText(resId);
    }

    @Override
    public void setTitleColor(int titleColor) {
        mTitleTv.setTextColor(titleColor);
    }

    @Override
    public void setTitleVisible(int visibility) {
        mTitleTv.setVisibility(visibility);
    }

    @Override
    public void setCustomView(View view,RelativeLayout.LayoutParams layoutParams) {
        // A null view leaves the current children in place. Only a real view replaces them.
        if (view != null) {
            removeAllViews();
        }
        addView(view, layoutParams);
    }

}
