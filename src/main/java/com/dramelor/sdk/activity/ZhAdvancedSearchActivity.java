package com.dramelor.sdk.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.util.ContentUtils;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbFrom;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;
import com.dramelor.sdk.http.cnki.OdataBean;

import common.util.ToastUtil;

/**
 * Advanced search (first version): a keyword searched in the article fields, with the results
 * shown by ZhSearchResultActivity. intent_select_index names the library to search (2: all
 * articles).
 */
public class ZhAdvancedSearchActivity extends ZhBaseActvity {

    public int selectIndex;
    public EditText editText;

    @Override
    public int getLayout() {
        return R.layout.zh_activity_advancesearch;
    }

    @Override
    public void initView() {
        selectIndex = getIntent().getIntExtra("intent_select_index", 2);
        tv_title.setText(getString(R.string.zh_advance_search));
        tv_advance.setVisibility(View.GONE);
        editText = findViewById(R.id.et_search);
        editText.setFilters(new InputFilter[]{ContentUtils.invalidCharFilter, ContentUtils.symbolFilter, new InputFilter.LengthFilter(50)});
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    public void initData() {
    }

    public void search() {
        String keyword = editText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(mContext, "搜索不能为空");
            return;
        }
        Content content = new Content();
        OdataBean odataBean = new OdataBean();
        odataBean.fields = content.getFiled();
        odataBean.type = content.getDbname();
        odataBean.length = 10;
        if (selectIndex >= 0 && selectIndex < DbFrom.getList().size()) {
            odataBean.getWhere().setDbFrom(DbFrom.getList().get(selectIndex).getCode());
        }
        SearchFiledItem item = new SearchFiledItem(SearchFiled.getSearchList().get(0));
        item.setFiledvalue(keyword);
        odataBean.getWhere().addOneSearchField(item);
        Intent intent = new Intent(mContext, ZhSearchResultActivity.class);
        intent.putExtra("intent_odata", odataBean);
        startActivity(intent);
    }
}
