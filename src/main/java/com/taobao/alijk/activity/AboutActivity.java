/*
 * About screen that, in onCreate, reads two URLs through JKOrangeUrlUtil under fixed keys. Each of
 * the two click handlers opens one of those URLs in BrowserActivity, passing it in the "url"
 * bundle extra.
 */
package com.taobao.alijk.activity;

import android.os.Bundle;
import android.view.View;

import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.base.InBaseActivity;
import com.taobao.selvodor.utils.JKOrangeUrlUtil;
import com.taobao.selvodor.utils.RoutUtils;
import com.taobao.selvodor.webview.BrowserActivity;

public class AboutActivity extends InBaseActivity {

    private static final String CODE_AGREE_LURL = "code_agree_url";
    private static final String COPY_RIGHT_URL = "code_version_url";


    /**
     * Both URLs stay null until onCreate has read them, and they are passed on as they are, even
     * if null.
     */
    private String mCopyRight;
    private String mPotrol;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_inspection_about);
        showActionBar(getString(R.string.selvodor_in_portal_inspection_about));
        mCopyRight = JKOrangeUrlUtil.getInstance().getUrl(COPY_RIGHT_URL);
        mPotrol = JKOrangeUrlUtil.getInstance().getUrl(CODE_AGREE_LURL);

    }

    /**
     * Opens the URL read under the "code_version_url" key.
     */
    public void onclickverison(View view){
        Bundle bundle = new Bundle();
        bundle.putString("url",mCopyRight);
        RoutUtils.switchPanel(this, BrowserActivity.class, bundle);
    }
    /**
     * Opens the URL read under the "code_agree_url" key.
     */
    public void onfavoriteprotocol(View view){
        Bundle bundle = new Bundle();
        bundle.putString("url",mPotrol);
        RoutUtils.switchPanel(this, BrowserActivity.class, bundle);
    }

    @Override
    public void onRefreshBtnClicked(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared GlobalConfig.activity field on every destroy of this screen.
        GlobalConfig.activity = null;
    }

    @Override
    public String getPageName() {
        return "Page_DianDian_设置";
    }
}
