/*
 * Shows the entry screen for opening a Content passed in the intent. initView reads the Content
 * and its type and lets the layout extend under a transparent status bar. initData starts the
 * reading-advertisement request and the content permission check; both replies go to listener
 * objects that receive this activity. The static methods give those listeners the content, start
 * time and type label.
 */
package com.dramelor.sdk.activity;

import app.reader.callbacks.AdvertisementLoadListener;
import app.reader.callbacks.ContentPermissionListener;
import app.sdk.impl.SdkApiImpl;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;

public class ZhContentDownLoadActivity extends ZhBaseActvity {
    /**
     * UI
     */
    public TextView tvGoingTo, tv_pro;
    public ProgressBar progressBar;
    public FrameLayout rootLayout;
    public ImageView bg;
    public int type = 0;

    /**
     * data
     */
    public Content content;
    /**
     * Hides the base class's startTime. This one is set in initView and read by getStartTime,
     * while the base duration log uses its own field.
     */
    public long startTime;

    @Override
    public int getLayout() {
        return R.layout.zh_activity_download;
    }

    @Override
    public void initView() {

        startTime = System.currentTimeMillis();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE); // 沉浸式状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Requires an intent extra intent_content holding a Content, because getType() is called
        // on it straight away.
        content = (Content) getIntent().getSerializableExtra("intent_content");
        type = content.getType();
        progressBar = findViewById(R.id.pb_main_download);
        tvGoingTo = findViewById(R.id.tv_goingto);
        tv_pro = findViewById(R.id.tv_pro);
        rootLayout = findViewById(R.id.root);
        bg = findViewById(R.id.bg);
    }

    @Override
    public void initData() {
        SdkApiImpl.getInstance().getAdvertisementRead(new AdvertisementLoadListener(this));
        DramelorSDK.getDramelorApiInstance().toCheckPermission(content,new ContentPermissionListener(ZhContentDownLoadActivity.this));
    }

    /**
     * Maps type to a label: 0 is current-issue full text, 1 current-issue trial reading, 2
     * back-issue full-text PDF and 3 back-issue trial reading. Any other value gives an empty
     * string.
     */
    public final String getTypeTextFor(int type ){
        if(type==0){
            return "正在进入现刊正文";
        }else if(type==1){
            return "正在进入现刊试读";
        }else if(type==2){
            return "正在进入过刊正文PDF";
        }else if(type==3){
            return "正在进入过刊试读";
        }
        return "";
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static Content getContent(ZhContentDownLoadActivity activity) {
        return activity.content;
    }

    public static long getStartTime(ZhContentDownLoadActivity activity) {
        return activity.startTime;
    }

    public static String getTypeTextFor(ZhContentDownLoadActivity activity, int type) {
        return activity.getTypeTextFor(type);
    }
}
