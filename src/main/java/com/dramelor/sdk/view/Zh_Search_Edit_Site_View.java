/*
 * A search bar for site searches: it inflates its layout, filters typed text and acts when the
 * keyboard submits. On submit it saves the query to search history unless it is already there,
 * then rebuilds the shared Where with one "or" condition per site search field, all carrying the
 * same text. It then signals the host through the Handler with message 1. The host must call
 * setWhere before the user submits, and may call setmHandler to be told when a search is ready.
 */
package com.dramelor.sdk.view;

import common.util.InputMethodUtil;
import common.util.ToastUtil;
import app.database.DaoHolder;
import app.util.ContentUtils;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.DbHistory;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;

import java.util.List;

/**
 * 站点搜索输入栏
 */
public class Zh_Search_Edit_Site_View extends LinearLayout {
    public Context mContext;
    public EditText et_search;
    public TextView tv_searfiled;
    public OdataBean odataBean;
    public Where where;
    /**
     * Optional; when it is null, a search still fills the Where but the host gets no message.
     */
    public Handler mHandler;


    public Zh_Search_Edit_Site_View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Zh_Search_Edit_Site_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public Zh_Search_Edit_Site_View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();

    }


    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.zh_search_edit_site_view, this);
        et_search = (EditText) findViewById(R.id.et_search);
        // Dropping focus here keeps the field from taking focus as soon as the view is built.
        et_search.clearFocus();
        //输入内容去除特殊字符
        et_search.setFilters(new InputFilter[]{ContentUtils.invalidCharFilter, ContentUtils.symbolFilter,new InputFilter.LengthFilter(50)});

        tv_searfiled = (TextView) findViewById(R.id.tv_searfiled);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only an unspecified or search action that comes with a KeyEvent starts a search;
                // any other editor action falls through to the return below.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && keyEvent != null) {
                    if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                       // The Runnable reads the EditText again when it runs rather than capturing
                       // the text now.
                       ContentUtils.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                DbHistory history = new DbHistory();
                                history.history = et_search.getText().toString().trim();
                                // A lookup by the history text alone; a record is inserted only
                                // when this finds no match, so one query is stored once.
                                List<DbHistory> historys = DaoHolder.getHistoryDao().findByHistory(history);
                                //排除记录中历史记录重复
                                if (historys == null || historys.size() == 0) {
                                    history.creat = System.currentTimeMillis();
                                    // This view tags its history rows with its own label, which
                                    // differs from the one Zh_Search_Edit_View writes.
                                    history.dbform = "杂志";
                                    DaoHolder.getHistoryDao().insert(history);
                                }
                                where.ClearSearchField();
                                //按站点检索字段逐一以 or 条件加入
                                List<SearchFiled> listSearchField = SearchFiled.getListSearchSiteWhere();
                                // Each field becomes its own condition; with three site fields,
                                // Where ends up with three "or" items, all with the same value.
                                for (SearchFiled iSearchFiled : listSearchField) {
                                    SearchFiledItem searchFiledItem = new SearchFiledItem(iSearchFiled);
                                    searchFiledItem.setAnd_Or_Not("or");
                                    // The search value keeps any leading or trailing spaces, while
                                    // the history row above stores the trimmed text.
                                    searchFiledItem.setFiledvalue(et_search.getText().toString());
                                    where.addSearchField(searchFiledItem);
                                }
                                // Message 1 is sent only after the Where is fully rebuilt, so the
                                // host reads a complete set of conditions.
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                        // Focus is cleared and the keyboard hidden at once, without waiting for
                        // the Runnable to finish.
                        et_search.clearFocus();
                        InputMethodUtil.hideSoftInput(et_search, mContext);
                    } else {
                        ToastUtil.show(mContext, "搜索不能为空");
                    }
                }
                // Returning false leaves the default editor-action handling in place even after a
                // search.
                return false;
            }
        });


    }

    public void setOdataBean(OdataBean odataBean) {
        this.odataBean = odataBean;
    }

    public void setWhere(Where where) {
        this.where = where;

    }


    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }


}
