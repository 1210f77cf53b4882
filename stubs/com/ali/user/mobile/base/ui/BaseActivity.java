// Stand-in for the login SDK's base screen (outside sign-in service): an AppCompat activity whose
// container background can be set.
package com.ali.user.mobile.base.ui;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public void setContainerBackground(int resId) {
        getWindow().getDecorView().setBackgroundResource(resId);
    }
}
