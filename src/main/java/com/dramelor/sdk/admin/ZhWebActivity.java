package com.dramelor.sdk.admin;

import android.webkit.WebView;

import app.util.ContentUtils;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.BaseReaderActivity;

import java.io.File;

/**
 * The HTML reader: shows the unpacked article page (full text or trial) of the article passed
 * under intent_content.
 */
public class ZhWebActivity extends BaseReaderActivity {

    public WebView webView;

    @Override
    public int getLayout() {
        return R.layout.zh_activity_web;
    }

    @Override
    public void initView() {
        super.initView();
        tv_title.setText(content.getTitle());
        webView = findViewById(R.id.webview);
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    public void initData() {
        File page = new File(ContentUtils.createLoader(content).getPassedFile());
        webView.loadUrl("file://" + page.getAbsolutePath());
    }
}
