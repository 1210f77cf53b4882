/*
 * Checking the box sets the search condition's app filter to the current app id, and unchecking
 * sets it to an empty string. An empty message 0 then goes to the fragment's mHandler.
 */
package app.ui.listener;

import android.widget.CompoundButton;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.fragment.ZhSearchFragment;

public class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ZhSearchFragment fragment;

    public AppCheckListener(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ZhSearchFragment.getOdataBean(fragment).getWhere().setApp(isChecked ? DramelorManager.getAppid() : "");
        fragment.mHandler.sendEmptyMessage(0);
    }
}
