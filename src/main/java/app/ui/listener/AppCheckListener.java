package app.ui.listener;

import android.widget.CompoundButton;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.fragment.ZhSearchFragment;

public class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ZhSearchFragment f;

    public AppCheckListener(ZhSearchFragment f){
        this.f = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked limits the search to this app's id; unchecked sets an empty string.
        ZhSearchFragment.getOdataBean(f).getWhere().setApp(isChecked ? DramelorManager.getAppid() : "");
        f.mHandler.sendEmptyMessage(0);
    }
}
