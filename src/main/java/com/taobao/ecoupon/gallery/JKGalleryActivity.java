/*
 * Hosts a full-screen image pager. start() packs an array of picture URLs and a starting index
 * into an intent and launches this activity for a result. onCreate makes the status bar
 * transparent, inflates the layout and hands URL reading, view binding and clicks to a
 * JKGalleryModel. The activity forwards onResume to the model and tracks whether state was saved,
 * so exit() does not call onBackPressed after that point.
 */
package com.taobao.ecoupon.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briretec.client.album.R;

public class JKGalleryActivity extends Activity {

    /**
     * Request code that callers can match in onActivityResult for results coming back from this
     * gallery.
     */
    public static final int REQ_FOR_GALLERY = 23232;
    private JKGalleryModel mModel;
    private boolean mStateSaved = false;

    public static void start(Activity activity, String[] picUrls, int position) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra(JKGalleryModel.KEY_PIC_URLS, picUrls);
        intent.putExtra(JKGalleryModel.KEY_CLICK_POS, position);
        intent.setClass(activity, JKGalleryActivity.class);
        activity.startActivityForResult(intent, REQ_FOR_GALLERY);
    }

    public void exit() {
        // Once onSaveInstanceState has run, the flag stays set until onResume and exit() does nothing.
        if (!mStateSaved) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The result is set to OK up front, so any later finish or back press returns RESULT_OK to
        // the caller.
        setResult(Activity.RESULT_OK);
        Window window = this.getWindow();
        // Window features and system-UI flags are applied before setContentView adds the content,
        // as requestFeature requires.
        window.requestFeature(9);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ahui_activity_gallery_layout);
        mModel = new JKGalleryModel(this);
        mModel.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateSaved = false;
        mModel.onActivityResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }
}
