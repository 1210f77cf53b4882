/*
 * Base activity that sends most context lookups (resources, preferences, files, databases, assets
 * and most system services) to the application context. It forwards lifecycle steps and
 * startActivityForResult to a page-statistics delegate created in onCreate. It filters key events:
 * a back key within 400 ms of onResume is swallowed, as is a repeating key, and a plain back key
 * finishes the activity. setContentView records the root view so getTopView can return it.
 * Subclasses override the statistics and key hooks, whose defaults return null or false.
 */
package com.taobao.selvodor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.briretec.client.adapter.VersionAdapterManager;
import com.briretec.client.base.IPageDelegate;
import com.briretec.client.base.delegate.StaActivityDelegate;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.statistics.IJKExposure;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.taobao.diandian.util.AHLog;

import java.io.File;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements IJKStaPage, IJKExposure {
    private final String TAG = "BaseActivity";
    /**
     * Null until onCreate. Every forwarding call checks for null, so a getStaPageDelegate override
     * that returns null turns statistics forwarding off.
     */
    private IPageDelegate mStaPageDelegate;
    /**
     * Uptime in milliseconds, set at the end of each onResume and 0 before the first one. It is
     * compared in onKeyDown with KeyEvent event times, which use the same uptime clock.
     */
    private long resumeUptime;
    /**
     * Root view last passed to setContentView, or null before that; getTopView returns it.
     */
    private View mPanelTopView = null;

    /**
     * Sets this class's ClassLoader on the saved view hierarchy state so that its contents
     * can be deserialized.
     */
    private void fixSavedInstanceStateClassloader(Bundle savedInstanceState) {
        // The framework can pass null here when there is no saved state.
        if (savedInstanceState == null) {
            return;
        }
        Bundle bundle = savedInstanceState.getBundle("android:viewHierarchyState");
        if (bundle != null) {
            ClassLoader bundlebcl = bundle.getClassLoader();
            ClassLoader pcl = getClass().getClassLoader();
            // The class loader is replaced only when it differs from the one that loaded this
            // activity's class.
            if (bundlebcl != pcl) {
                bundle.setClassLoader(pcl);
            }
        }

    }

    @Override
    public Object getSystemService(String name) {
        // These three services stay on the activity context, since they are tied to its window and
        // theme; every other service comes from the application context.
        if (Context.WINDOW_SERVICE.equals(name) ||
                Context.SEARCH_SERVICE.equals(name) ||
                Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }

        return getApplicationContext().getSystemService(name);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }

    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @Override
    public File getDatabasePath(String name) {
        return getApplicationContext().getDatabasePath(name);
    }

    @Override
    public File getFilesDir() {
        return getApplicationContext().getFilesDir();
    }

    @Override
    public File getCacheDir() {
        return getApplicationContext().getCacheDir();
    }

    @Override
    public AssetManager getAssets() {
        return getApplicationContext().getAssets();
    }

    @Override
    public File getDir(String name, int mode) {
        return getApplicationContext().getDir(name, mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VersionAdapterManager.adapterVersion(this);
        super.onCreate(savedInstanceState);
        // The delegate is made once per onCreate through the overridable factory and is notified
        // after super.onCreate.
        mStaPageDelegate = getStaPageDelegate();
        if (mStaPageDelegate != null) {
            mStaPageDelegate.onPageCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // On the way down (onStop, onDestroy) the delegate is told before super; on the way up
        // (onStart, onResume) it is told after super.
        if (mStaPageDelegate != null) {
            mStaPageDelegate.onPageDestroyed(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While finishing, every key is consumed and never reaches super.
        if (!isFinishing()) {
            // ignore a back key that arrives right after onResume
            if (keyCode == KeyEvent.KEYCODE_BACK && Math.abs(event.getEventTime() - resumeUptime) < 400) {
                AHLog.Logd(TAG, "baseactivity onKeyDown after onResume to close, do none");
                return true;
            }
            // A held key (repeat count > 0) is consumed, so holding back cannot finish the
            // activity more than once. The panel hook is asked before back handling.
            if (event.getRepeatCount() > 0 || onPanelKeyDown(keyCode, event)) {
                AHLog.Logd(TAG, "baseactivity onKeyDown true");
                return true;
            }
            // Back finishes the activity directly instead of using the framework's default back
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * Hook for subclasses to claim a key before back handling; returning true consumes the key.
     */
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        AHLog.Logd(TAG, String.format("ActivitySwitch onPause %s %s", System.currentTimeMillis(), toString()));
        super.onPause();
        // When isSkipUt is true only pause and resume reporting is skipped; create, start, stop
        // and destroy are still forwarded.
        if(!isSkipUt()) {
            if (mStaPageDelegate != null) {
                mStaPageDelegate.onPagePaused(this);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception during restore is logged and swallowed, so the activity continues with
        // whatever state was restored before the failure.
        try {
            fixSavedInstanceStateClassloader(savedInstanceState);
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "onRestoreInstanceState error:" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isSkipUt()) {
            if (mStaPageDelegate != null) {
                mStaPageDelegate.onPageResumed(this);
            }
        }
        // Stamped after super and the delegate, so the 400 ms window starts when resume work is
        // done.
        resumeUptime = SystemClock.uptimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStaPageDelegate != null) {
            mStaPageDelegate.onPageStarted(this);
        }
    }

    @Override
    public void onStop() {
        if (mStaPageDelegate != null) {
            mStaPageDelegate.onPageStopped(this);
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AHLog.Logd(TAG, String.format("ActivitySwitch onWindowFocusChanged %s %s", System.currentTimeMillis(), toString()));
        }
    }

    @Deprecated
    @Override
    public String getPageName() {
        return null;
    }

    @Deprecated
    @Override
    public String getPageSpmB() {
        return null;
    }

    @Override
    public Map<String, String> getPageUTParams() {
        // Bridges the interface method to the deprecated getUTParams, which defaults to null.
        return getUTParams();
    }

    @Override
    public boolean isExposureEnabled() {
        return false;
    }

    @Deprecated
    public boolean isUTEnabled() {
        return GlobalConfig.USERTRACK_TRACK_WORK;
    }

    @Deprecated
    public Map<String, String> getUTParams() {
        return null;
    }

    @Override
    public boolean isSkipUt() {
        return false;
    }

    @Override
    public String getEvct() {
        return null;
    }

    @Override
    public String getspm() {
        return null;
    }

    public IPageDelegate getStaPageDelegate() {
        // Called once per onCreate; each call builds a new delegate.
        return new StaActivityDelegate();
    }

    @Override
    public void setContentView(View view) {
        mPanelTopView = view;
        super.setContentView(view);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mPanelTopView = view;
        super.setContentView(view, params);
    }
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with a null parent, so the XML root's layout params are not
        // applied. It goes through setContentView(View) so mPanelTopView is recorded.
        setContentView(((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, null));
    }
    public View getTopView() {
        return mPanelTopView;
    }

    public final Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The delegate sees the intent and request code before the launch happens.
        if (mStaPageDelegate != null) {
            mStaPageDelegate.startPageForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
