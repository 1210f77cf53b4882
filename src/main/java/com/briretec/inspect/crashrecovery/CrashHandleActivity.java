/*
 * Shows a recovery page for a crash: onCreate reads the Throwable passed under the "crash" extra
 * and fills the page, and the button hands that throwable to CrashRecoveryUtil.startRecover and
 * then closes the page.
 */
package com.briretec.inspect.crashrecovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.briretec.llm.assistant.R;

public class CrashHandleActivity extends Activity {

    private Throwable mException;

    private void clear() {
        // startRecover does nothing when mException is null, for example when the activity was
        // started without extras.
        CrashRecoveryUtil.getInstance(getApplication()).startRecover(mException);
    }

    private void showRecover() {
        TextView title = findViewById(R.id.selvodor_error_title);
        TextView subTitle = findViewById(R.id.selvodor_error_subtitle);
        TextView tryBtn = findViewById(R.id.selvodor_error_try_btn);
        title.setText("哎呀，出错了!");
        subTitle.setText("功能出现一点异常，点击尝试修复!");
        tryBtn.setText("点击尝试修复");
        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ahbase_error_page);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The key must match the one CrashHandler uses when it puts the throwable into the
            // bundle.
            mException = (Throwable) bundle.getSerializable("crash");
        }
        showRecover();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page in any way closes it, so recovery runs only if the button is tapped
        // while the page is shown.
        this.finish();
    }
}
