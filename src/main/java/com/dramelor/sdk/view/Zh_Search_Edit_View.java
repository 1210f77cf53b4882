/*
 * A search bar with a field picker: a label shows the chosen search field, and tapping it opens a
 * drop-down list that changes which field the query targets. One SearchFiledItem holds the chosen
 * field's name and code with "eq" matching. On submit it saves the query to history if it is new,
 * puts that item with the trimmed text into the shared Where as its one condition, and sends
 * message 1 to the host's Handler. setWhere also fills the bar from the Where's first condition.
 * reFrershdata resets the label and text from the OdataBean type.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import common.util.InputMethodUtil;
import common.util.ToastUtil;
import app.adapter.SearchFiledAdapter;
import app.database.DaoHolder;
import app.util.ContentUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.DbHistory;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;

import java.util.List;

public class Zh_Search_Edit_View extends LinearLayout {
    public Context mContext;
    public EditText et_search;
    public TextView tv_searfiled;
    /**
     * One object reused across searches; each submit and each popup pick changes this same
     * instance instead of making a new one.
     */
    public SearchFiledItem searchFiledItem = new SearchFiledItem();
    public SearchFiledAdapter zhSearchFiledAdapter;
    public OdataBean odataBean;
    public Where where;
    public Handler mHandler;


    public Zh_Search_Edit_View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Zh_Search_Edit_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public Zh_Search_Edit_View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();

    }


    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.zh_search_edit_view, this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.clearFocus();
        //输入内容去除特殊字符
        et_search.setFilters(new InputFilter[]{ContentUtils.invalidCharFilter, ContentUtils.symbolFilter,new InputFilter.LengthFilter(50)});

        tv_searfiled = (TextView) findViewById(R.id.tv_searfiled);
        // The label comes from getSearchFiled(), while the item below is seeded from the first
        // entry of getSearchList(), which must not be empty.
        tv_searfiled.setText(SearchFiled.getSearchFiled().getFiledname());
        setDrawDown();
        tv_searfiled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindow();
                // The arrow turns blue while the popup is open; the popup's dismiss listener turns
                // it back.
                setDrawUp();
            }
        });
        searchFiledItem.setFiledname(SearchFiled.getSearchList().get(0).getFiledname());
        searchFiledItem.setFiledcode(SearchFiled.getSearchList().get(0).getFiledcode());
        // "eq" is set again on each popup pick, so the item always uses this match mode.
        searchFiledItem.setEq_or_like("eq");
        //回车
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only an unspecified or search action that comes with a KeyEvent triggers a
                // search.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && keyEvent != null) {
                    if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        ContentUtils.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                DbHistory history = new DbHistory();
                                history.history = et_search.getText().toString().trim();
                                // A record is inserted only when this lookup finds no match, so
                                // repeated queries are not stored twice.
                                List<DbHistory> historys = DaoHolder.getHistoryDao().findByHistory(history);
                                //排除记录中历史记录重复
                                if (historys == null || historys.size() == 0) {
                                    history.creat = System.currentTimeMillis();
                                    history.dbform = "指南";
                                    DaoHolder.getHistoryDao().insert(history);
                                }
                                // Trimmed here, so "  cell  " is searched as "cell"; setWhere must
                                // have run first, or the line below has no Where to use.
                                searchFiledItem.setFiledvalue(et_search.getText().toString().trim());
                                where.addOneSearchField(searchFiledItem);
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                        et_search.clearFocus();
                        InputMethodUtil.hideSoftInput(et_search, mContext);
                    } else {
                        ToastUtil.show(mContext, "搜索不能为空");
                    }
                }
                // Returning false keeps the default editor-action handling.
                return false;
            }

        });


    }


    /**
     * 向下ico
     */
    private void setDrawDown() {
        Drawable zh_arrow = mContext.getResources().getDrawable(R.drawable.zh_arrow_down);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        zh_arrow.setBounds(0, 0, zh_arrow.getMinimumWidth(), zh_arrow
                .getMinimumHeight());
        tv_searfiled.setCompoundDrawables(null, null, zh_arrow, null);
        // The gap is in pixels, so it does not scale with screen density.
        tv_searfiled.setCompoundDrawablePadding(15);
    }

    /**
     * 蓝色箭头ico
     */
    private void setDrawUp() {
        Drawable zh_arrow = mContext.getResources().getDrawable(R.drawable.zh_arrow_down_blue);
        zh_arrow.setBounds(0, 0, zh_arrow.getMinimumWidth(), zh_arrow
                .getMinimumHeight());
        tv_searfiled.setCompoundDrawables(null, null, zh_arrow, null);
        tv_searfiled.setCompoundDrawablePadding(15);
    }


    /**
     * 弹窗检索
     */
    private void showPopwindow() {
        PopupWindow popupWindow = new PopupWindow();
        searchFiledItem.setEq_or_like("eq");
        where.addSearchField(searchFiledItem);
        RecyclerView rv_searchlist = new RecyclerView(mContext);
        rv_searchlist.setBackgroundColor(Color.parseColor("#F4F4F4"));
        rv_searchlist.setLayoutManager(new LinearLayoutManager(mContext));
        // The current label text goes to getSearchList, so the list it builds can depend on which
        // field is showing.
        zhSearchFiledAdapter = new SearchFiledAdapter(mContext, SearchFiled.getSearchList(tv_searfiled.getText().toString()));
        zhSearchFiledAdapter.setClickListener(new SearchFiledAdapter.OnSearchFiledClickListener() {
            @Override
            public void onClick(int i, SearchFiled searchFiled) {
                // Dismissing fires the dismiss listener, which restores the grey arrow before the
                // label and item are updated.
                popupWindow.dismiss();
                tv_searfiled.setText(searchFiled.getFiledname());
                searchFiledItem.setFiledname(searchFiled.getFiledname());
                searchFiledItem.setFiledcode(searchFiled.getFiledcode());
                // Name and code are copied from the picked field, so the next submit searches that
                // field.
                searchFiledItem.setEq_or_like("eq");
            }
        });
        rv_searchlist.setAdapter(zhSearchFiledAdapter);
        popupWindow.setContentView(rv_searchlist);
        popupWindow.setOutsideTouchable(true);
        // Focusable with outside touch lets a tap outside the list or the back key close the
        // popup.
        popupWindow.setFocusable(true);
        // Width is 80 dp turned into pixels for the current screen; height wraps to fit the list.
        popupWindow.setWidth(DensityUtil.dp2px(mContext, 80.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDrawDown();
            }
        });
        // The popup opens just below this whole bar, moved 20 dp to the right.
        popupWindow.showAsDropDown(this, DensityUtil.dp2px(mContext, 20.0F), 0);

    }

    public void reFrershdata() {
        // setOdataBean must have been called first; type "content" gives the label "篇名", any other
        // type "中英刊名". Only the label and text are reset, and searchFiledItem keeps its current
        // field.
        if (odataBean.type.equals("content")) {
            tv_searfiled.setText("篇名");
            et_search.setText("");
        } else {
            tv_searfiled.setText("中英刊名");
            et_search.setText("");
        }
    }

    public void setOdataBean(OdataBean odataBean) {
        this.odataBean = odataBean;
    }

    public void setWhere(Where where) {
        this.where = where;
        // Only the first condition fills the bar; its value goes into the input and its field name
        // into the label, while searchFiledItem stays unchanged.
        if (where.getListSearchField() != null && where.getListSearchField().size() > 0) {
            et_search.setText(where.getListSearchField().get(0).getFiledvalue());
            // Puts the cursor after the restored text, for example at 4 for a four-character
            // value.
            et_search.setSelection(et_search.getText().toString().length());
            tv_searfiled.setText(where.getListSearchField().get(0).getFiledname());
        }
    }


    public void setmHandler(Handler mHandler) {
        // Optional; without it, a submit updates the Where but the host gets no message.
        this.mHandler = mHandler;
    }


}
