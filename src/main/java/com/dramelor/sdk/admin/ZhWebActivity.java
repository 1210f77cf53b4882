package com.dramelor.sdk.admin;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.inter.ILoadHtmlFileInterface;

/**
 * The HTML reader: shows the unpacked article page (full text or trial) of the article passed
 * under intent_content; a tap on the page shows the reader's bars.
 */
public class ZhWebActivity extends BaseReaderActivity {

    public ZhHtmlView htmlView;

    @Override
    public int getLayout() {
        return R.layout.zh_activity_web;
    }

    @Override
    public void initView() {
        super.initView();
        tv_title.setText(content.getTitle());
        htmlView = findViewById(R.id.webview);
        webView = htmlView;
        fileView = htmlView;
        htmlView.setHtmlClickListener(new ILoadHtmlFileInterface.OnHtmlClickListener() {
            @Override
            public void onClickReference(String id) {
                htmlView.moveToId(id);
            }

            @Override
            public void onClickButton() {
            }

            @Override
            public void onClickContent() {
                if (!isEditState) {
                    isEditState = true;
                    showPopwindowStatebar();
                }
            }
        });
    }

    @Override
    public void initData() {
        htmlView.loadFile(content, type);
    }
}
