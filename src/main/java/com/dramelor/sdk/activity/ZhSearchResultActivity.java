/*
 * Shows advanced-search results. It reads an OdataBean from the intent and hides the advancesearch
 * view. It titles the page from the Where's DbFrom code and embeds a ZhSearchFragment built with a
 * second argument of 1, where the guide/case page uses the one-argument form.
 */
package com.dramelor.sdk.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dramelor.sdk.R;
import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.http.cnki.OdataBean;

/**
 * @Description 高级检索结果页
 */

public class ZhSearchResultActivity extends ZhBaseActvity {


    public OdataBean odataBean = new OdataBean();
    public ZhSearchFragment searchFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    @Override
    public void initView() {
        // The field's default bean is replaced by the intent extra.
        odataBean = (OdataBean) getIntent().getSerializableExtra("intent_odata");
        findViewById(R.id.advancesearch).setVisibility(View.GONE);
        // Codes 0, 1 and 2 map to fixed library titles, and any other code falls back to the
        // zh_advance_search string.
        if ( odataBean.getWhere().getDbFromCode()==0 ) {
            tv_title.setText("指南库");
        } else if ( odataBean.getWhere().getDbFromCode()==1 ) {
            tv_title.setText("病例库");
        }else if( odataBean.getWhere().getDbFromCode()==2){
            tv_title.setText("文献库");
        }else {
            tv_title.setText(mContext.getString(R.string.zh_advance_search));
        }
        searchFragment = ZhSearchFragment.newInstance(odataBean,1);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.framelayout, searchFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayout() {
        return R.layout.zh_activity_searchresult;
    }


}
