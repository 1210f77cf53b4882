/*
 * One row of an advanced-search form: it inflates a layout with a field label, an exact/fuzzy
 * toggle, a text box and a connector label, and writes each user choice into the SearchFiledItem
 * given through setSearchFiled. Typing sets the item's value, the toggle sets "eq" or "like", and
 * two popup lists, each built on first use, set the field and the connector. The arrow icons
 * follow isSelectField and isSelectAnd, which are set true when a popup opens and reset by that
 * popup's dismiss listener. The listeners write to searchFiled without a null check, so
 * setSearchFiled must run before the user interacts. The owning group calls onAddFromParent after
 * each add or remove so the last row hides its connector.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.adapter.AndOrNotAdapter;
import app.adapter.SearchFiledAdapter;
import app.util.ContentUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.And_Or_Not_Bean;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;

/***
 * 高级搜索布局
 */
public class Zh_AdvanceSearch_Item_View extends LinearLayout {
    public Context mContext;
    public EditText et_search;
    public TextView tv_searfiled;
    public TextView tv_eq_or_like;
    public TextView tv_and;
    public SearchFiledItem searchFiled;
    public View v_cannel;
    public LinearLayout vg_et;

    /**
     * True only while the field popup is showing; it picks the up or down arrow in
     * setFieldIsChooseing.
     */
    public boolean isSelectField = false;
    /**
     * True only while the connector popup is showing; it picks the arrow in setAndIsChooseing.
     */
    public boolean isSelectAnd = false;


    public Zh_AdvanceSearch_Item_View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Zh_AdvanceSearch_Item_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public Zh_AdvanceSearch_Item_View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.zh_item_searchview, this);
        et_search = (EditText) findViewById(R.id.et_search);
        // 清除焦点
        et_search.clearFocus();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the empty text set by the clear button, so the
                // item always holds the trimmed current text; for example "  abc " is stored as
                // "abc".
                searchFiled.setFiledvalue(et_search.getText().toString().trim());
                DramelorSDK.Log("字体变化" + et_search.getText().toString().trim());
            }
        });
        tv_searfiled = (TextView) findViewById(R.id.search_filed);
        tv_eq_or_like = (TextView) findViewById(R.id.eq_or_like);
        tv_and = (TextView) findViewById(R.id.and);
        // The label starts with the default connector's display name, and onAddFromParent later
        // maps that name back to a code for the item.
        tv_and.setText(And_Or_Not_Bean.getSearchEQ().getFiledname());
        v_cannel = findViewById(R.id.et_search_cannel);
        vg_et = findViewById(R.id.vg_et);
        vg_et.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dp2pxF(mContext, 16), Color.parseColor("#F5F5F5"), true, 1));
        findViewById(R.id.et_search_cannel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which also clears the item's value.
                et_search.setText("");
            }
        });
        // Draws the initial icons from the starting flags: both arrows down, and the exact icon
        // because isSelectEq starts true.
        setFieldIsChooseing();
        setAndIsChooseing();
        setIsEqOrLike();

        tv_eq_or_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode; from true it becomes false, writes "like" to the item
                // and shows 模糊 with the fuzzy icon.
                isSelectEq = !isSelectEq;
                searchFiled.setEq_or_like(isSelectEq ? "eq" : "like");
                setIsEqOrLike();
            }
        });
        tv_searfiled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });
        tv_and.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndPopwindow();
            }
        });
    }

    /**
     * 设置当and选择的样式
     */
    private void setAndIsChooseing() {
        // Drawables are loaded once and cached in fields, and setBounds is needed because
        // setCompoundDrawables draws with the drawable's own bounds, which are empty until set.
        if (zh_advancesearch_arrow_down1 == null) {
            zh_advancesearch_arrow_down1 = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_arrow_down1);
            zh_advancesearch_arrow_down1.setBounds(
                    0, 0, zh_advancesearch_arrow_down1.getMinimumWidth(),
                    zh_advancesearch_arrow_down1.getMinimumHeight());
        }
        if (zh_advancesearch_arrow_up == null) {
            zh_advancesearch_arrow_up = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_arrow_up);
            zh_advancesearch_arrow_up.setBounds(
                    0, 0, zh_advancesearch_arrow_up.getMinimumWidth(),
                    zh_advancesearch_arrow_up.getMinimumHeight());
        }
        if (isSelectAnd) {
            tv_and.setCompoundDrawables(null, null, zh_advancesearch_arrow_up, null);
            tv_and.setCompoundDrawablePadding(15);
        } else {
            tv_and.setCompoundDrawables(null, null, zh_advancesearch_arrow_down1, null);
            tv_and.setCompoundDrawablePadding(15);
        }
    }

    /**
     * 当选择弹窗弹出时，切换字段的箭头图标
     */
    private void setFieldIsChooseing() {
        if (tv_searfiled_drawable_arrow_down == null) {
            tv_searfiled_drawable_arrow_down = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_arrow_down);
            tv_searfiled_drawable_arrow_down.setBounds(
                    0, 0, tv_searfiled_drawable_arrow_down.getMinimumWidth(),
                    tv_searfiled_drawable_arrow_down.getMinimumHeight());
        }
        // The up arrow is shared with the connector label, so whichever method runs first loads it
        // and the other reuses it.
        if (zh_advancesearch_arrow_up == null) {
            zh_advancesearch_arrow_up = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_arrow_up);
            zh_advancesearch_arrow_up.setBounds(
                    0, 0, zh_advancesearch_arrow_up.getMinimumWidth(),
                    zh_advancesearch_arrow_up.getMinimumHeight());
        }
        if (isSelectField) {
            tv_searfiled.setCompoundDrawables(null, null, zh_advancesearch_arrow_up, null);
            tv_searfiled.setCompoundDrawablePadding(15);
        } else {
            tv_searfiled.setCompoundDrawables(null, null, tv_searfiled_drawable_arrow_down, null);
            tv_searfiled.setCompoundDrawablePadding(15);
        }
    }

    /**
     * Starts true, so a new row shows exact mode; the item's mode is written only when the toggle
     * is tapped.
     */
    public boolean isSelectEq = true;
    public Drawable zh_advancesearch_eq;
    public Drawable zh_advancesearch_like;

    private void setIsEqOrLike() {
        if (zh_advancesearch_eq == null) {
            zh_advancesearch_eq = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_eq);
            zh_advancesearch_eq.setBounds(
                    0, 0, zh_advancesearch_eq.getMinimumWidth(),
                    zh_advancesearch_eq.getMinimumHeight());
        }
        if (zh_advancesearch_like == null) {
            zh_advancesearch_like = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_like);
            zh_advancesearch_like.setBounds(
                    0, 0, zh_advancesearch_like.getMinimumWidth(),
                    zh_advancesearch_like.getMinimumHeight());
        }
        if (isSelectEq) {
            tv_eq_or_like.setText("精确");
            tv_eq_or_like.setCompoundDrawables(zh_advancesearch_eq, null, null, null);
            tv_eq_or_like.setCompoundDrawablePadding(15);
        } else {
            tv_eq_or_like.setText("模糊");
            tv_eq_or_like.setCompoundDrawables(zh_advancesearch_like, null, null, null);
            tv_eq_or_like.setCompoundDrawablePadding(15);
        }
    }

    /**
     * 选择字段的箭头设置
     */
    public Drawable tv_searfiled_drawable_arrow_down;
    public Drawable zh_advancesearch_arrow_down1;
    public Drawable zh_advancesearch_arrow_up;
    public PopupWindow popupWindow_and;
    public AndOrNotAdapter zhSearchFiledAdapterAnd;

    private void showAndPopwindow() {
        // The popup and its list are built on the first open only; later opens keep the same
        // window and just reload the list from the label's current text.
        if (popupWindow_and == null) {
            popupWindow_and = new PopupWindow();
            RecyclerView zhSearchFiled = new RecyclerView(mContext);
            zhSearchFiled.setBackgroundColor(Color.parseColor("#F4F4F4"));
            zhSearchFiled.setLayoutManager(new LinearLayoutManager(mContext));
            zhSearchFiledAdapterAnd = new AndOrNotAdapter(mContext, And_Or_Not_Bean.getSearchEQList(tv_and.getText().toString()));
            zhSearchFiledAdapterAnd.setClickListener(new AndOrNotAdapter.OnAndOrNotClickListener() {

                @Override
                public void onClick(int position, And_Or_Not_Bean searchFiled) {
                    // Dismissing fires the dismiss listener, which sets the arrow back to down
                    // before the choice is stored.
                    popupWindow_and.dismiss();
                    // Qualified with the outer class because the callback parameter of the same
                    // name hides the field.
                    Zh_AdvanceSearch_Item_View.this.searchFiled.setAnd_Or_Not(searchFiled.getFiledcode());
                    tv_and.setText(searchFiled.getFiledname());

                }
            });
            zhSearchFiled.setAdapter(zhSearchFiledAdapterAnd);
            popupWindow_and.setContentView(zhSearchFiled);
            popupWindow_and.setOutsideTouchable(true);
            popupWindow_and.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isSelectAnd = false;
                    setAndIsChooseing();
                }
            });
            // Being focusable together with outside-touchable lets a tap outside the popup or the
            // back key close it, which also goes through the dismiss listener.
            popupWindow_and.setFocusable(true);
            // Fixed 80dp width; the height wraps the list.
            popupWindow_and.setWidth(DensityUtil.dp2px(mContext, 80));
            popupWindow_and.setHeight(LayoutParams.WRAP_CONTENT);
        } else {
            zhSearchFiledAdapterAnd.setList(And_Or_Not_Bean.getSearchEQList(tv_and.getText().toString()));
        }
        // Set before showing so the arrow points up while the popup is open.
        isSelectAnd = true;
        setAndIsChooseing();
        // Dropped below the connector label with a 26dp downward offset.
        popupWindow_and.showAsDropDown(tv_and, 0, DensityUtil.dp2px(mContext, 26));
    }

    public PopupWindow popupWindow;
    public SearchFiledAdapter zhSearchFiledAdapter;

    private void showPopwindow() {
        if (popupWindow == null) {


            popupWindow = new PopupWindow();
            RecyclerView zhSearchFiled = new RecyclerView(mContext);
            zhSearchFiled.setBackgroundColor(Color.parseColor("#F4F4F4"));
            zhSearchFiled.setLayoutManager(new LinearLayoutManager(mContext));
            zhSearchFiledAdapter = new SearchFiledAdapter(mContext, SearchFiled.getSearchList(tv_searfiled.getText().toString()));
            zhSearchFiledAdapter.setClickListener(new SearchFiledAdapter.OnSearchFiledClickListener() {

                @Override
                public void onClick(int position, SearchFiled searchFiled) {
                    popupWindow.dismiss();
                    Zh_AdvanceSearch_Item_View.this.searchFiled.setSearchFiled(searchFiled);
                    tv_searfiled.setText(searchFiled.getFiledname());

                }
            });
            zhSearchFiled.setAdapter(zhSearchFiledAdapter);
            popupWindow.setContentView(zhSearchFiled);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(DensityUtil.dp2px(mContext, 80));
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isSelectField = false;
                    setFieldIsChooseing();
                }
            });
        } else {
            // Reuses the adapter and reloads its list from the field label's current text.
            zhSearchFiledAdapter.setList(SearchFiled.getSearchList(tv_searfiled.getText().toString()));
        }

        isSelectField = true;
        setFieldIsChooseing();
        // Anchored to the whole row with no offset, unlike the connector popup, which hangs from
        // its label.
        popupWindow.showAsDropDown(Zh_AdvanceSearch_Item_View.this, 0, 0);
    }

    /**
     * 当被加入父级试图时
     * 本方法在Zh_AdvanceSearch_Item_ViewGroup 增删子项时被手动调用
     * 不会回调
     */
    public void onAddFromParent() {
        // Assumes the row is attached to a LinearLayout; the cast and the later getChildAt calls
        // need a parent.
        LinearLayout parent = (LinearLayout) getParent();
        if (searchFiled != null) {
            tv_searfiled.setText(searchFiled.getFiledname());
        }
        // The last row joins nothing, so its connector is hidden and cleared. INVISIBLE keeps its
        // space so rows stay aligned. With three rows only the third is cleared; removing it makes
        // the second row last, and that row is cleared on the next refresh.
        if (parent.getChildAt(parent.getChildCount() - 1) == this) {
            tv_and.setVisibility(View.INVISIBLE);
            if (searchFiled != null) {
                searchFiled.setAnd_Or_Not("");
            }
        } else {
            // Every other row takes the connector its label shows: "and" at first, or the one
            // picked earlier from the popup.
            tv_and.setVisibility(View.VISIBLE);
            if (searchFiled != null) {
                // The match is by display name; if no name matches, the item keeps its old code,
                // and if two names match, the later one wins.
                for (And_Or_Not_Bean bean : And_Or_Not_Bean.listSearchEQ) {
                    if (bean.getFiledname().equals(tv_and.getText().toString())) {
                        searchFiled.setAnd_Or_Not(bean.getFiledcode());
                    }
                }
            }
        }
    }

    /**
     * Only stores the item; the labels are filled from it when onAddFromParent runs.
     */
    public void setSearchFiled(SearchFiledItem searchFiledcontent) {
        this.searchFiled = searchFiledcontent;


    }

}
