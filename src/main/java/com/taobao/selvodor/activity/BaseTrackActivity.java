/*
 * Base activity that reports page views to the UT analytics tracker. onResume marks the page as
 * appeared under pageName and attaches an spm property. onPause sends the properties again and
 * marks the page as gone. Activities that report being a fragment container, or whose name is
 * empty, are skipped on resume and not reported on pause.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.selvodor.base.DdtBaseActivity;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;

public class BaseTrackActivity extends DdtBaseActivity {
    /**
     * Properties shared by onResume and onPause; the spm entry is overwritten on each resume.
     */
    HashMap<String, String> trackParams = new HashMap<String, String>();
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

    }
    /**
     * Subclasses return true to have the tracker skip this activity instead of tracking it as a
     * page.
     */
    public Boolean isFragmentContainer() {
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (!isFragmentContainer() && !TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, pageName());
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, pageName());
            trackParams.put("spm", spm());
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, trackParams);
        } else {
            UTAnalytics.getInstance().getDefaultTracker().skipPage(this);
        }
    }

    /**
     * Empty by default; subclasses override it to send their own spm value with the page
     * properties.
     */
    public String spm(){
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFragmentContainer() && !TextUtils.isEmpty(pageName())){
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, trackParams);
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
        }
    }
    /**
     * Default name built from the class name, e.g. "/BrireTecMall.ali_dr.AuthManageActivity".
     */
    public String pageName() {
        return "/BrireTecMall.ali_dr." + getClass().getSimpleName();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
