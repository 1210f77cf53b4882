/*
 * Ties click hooking to an activity's lifecycle. onResume starts a background HandlerThread and
 * listens for global layout and scroll changes on the decor view. Each change posts a start
 * message, skipped while one is already queued, and the handler then re-walks the whole decor view
 * with HookViewClickUtil so newly laid-out views get proxies. onPause removes the listeners and
 * quits the thread, and onDestroy also drops the activity. Each hooked click goes to commitPoint,
 * which reports a configured point matched by the hash of the view's path when the "autoPoint"
 * config value is "true", and also to the click monitor.
 */
package com.taobao.alijk.statistics;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.alijk.monitor.ClickMonitorInfo;
import com.taobao.alijk.monitor.MonitorStreamManager;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.JKFileUtil;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.util.MD5Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PageViewHookImpl {

    private static final String TAG = "ViewClickHook";
    /**
     * The only message kind; the hasMessages check on it keeps a burst of layout and scroll events
     * down to one pending tree walk.
     */
    private static final int HOOK_HANDLER_MSG_START = 10;
    private Activity mActivity;
    private HandlerThread hookThread;
    private ClickHookHandler hookHandler;

    private ViewChangeListener mViewChangeListener = new ViewChangeListener();
    /**
     * One instance serves as both the click hook and the item-click hook, so both kinds of click
     * take the same reporting path.
     */
    private ViewHookClickListener mHookClickListener = new ViewHookClickListener();

    /**
     * Fails at once on a null activity, because the lifecycle methods dereference it.
     */
    public PageViewHookImpl(Activity activity) {
        this.mActivity = activity;
        if (this.mActivity == null) {
            throw new NullPointerException("activity cant be null");
        }
    }

    public void onResume() {
        // onPause nulls the thread, so each resume builds a fresh thread and handler.
        if (hookThread == null || !hookThread.isAlive()) {
            hookThread = new HandlerThread(this.getClass().getSimpleName());
            hookThread.start();
            hookHandler = new ClickHookHandler(hookThread.getLooper());
        }
        registerViewChangeListener();
    }

    public void onPause() {
        unregisterViewChangeListener();
    }

    public void onDestroy(){
        if (hookThread != null) {
            // Quitting the looper ends the thread, and any still-queued start message is dropped.
            hookThread.getLooper().quit();
        }
        hookThread = null;
        if (hookHandler != null) {
            hookHandler.removeMessages(HOOK_HANDLER_MSG_START);
        }
        hookHandler = null;
        mActivity = null;
    }

    private void startHookView() {
        // Does nothing before onResume or after onPause, when the handler is null.
        if (hookHandler != null && !hookHandler.hasMessages(HOOK_HANDLER_MSG_START)) {
            hookHandler.sendEmptyMessage(HOOK_HANDLER_MSG_START);
        }
    }

    private void registerViewChangeListener() {
        ViewTreeObserver observer = mActivity.getWindow().getDecorView().getViewTreeObserver();
        // Adding listeners to an observer that is no longer alive throws, so it is checked first.
        if (observer != null && observer.isAlive()){
            observer.addOnScrollChangedListener(mViewChangeListener);
            observer.addOnGlobalLayoutListener(mViewChangeListener);
        }
    }

    private void unregisterViewChangeListener() {
        // Pausing also tears down the worker thread, so no tree walks run while the activity is
        // paused.
        if (hookThread != null) {
            hookThread.getLooper().quit();
            hookThread = null;
        }
        if (hookHandler != null) {
            hookHandler.removeMessages(HOOK_HANDLER_MSG_START);
            hookHandler = null;
        }
        ViewTreeObserver observer = mActivity.getWindow().getDecorView().getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnScrollChangedListener(mViewChangeListener);
            observer.removeGlobalOnLayoutListener(mViewChangeListener);
        }
    }

    private void commitPoint(View v) {
        // Reporting stays off unless the config value is exactly "true"; the default is "false".
        String autoPoint = OrangeConfig.getInstance().getConfig("common_config", "autoPoint", "false");
        if (!"true".equals(autoPoint)) {
            return;
        }
        String viewTree = HookViewClickUtil.getPath(v, mActivity);
        if (TextUtils.isEmpty(viewTree)) {
            TaoLog.Loge(TAG, "viewTree empty");
            return;
        }
        // The MD5 of the path string is the key looked up among the configured click points, so a
        // view whose path changes, such as through a different child index, maps to a different
        // key.
        String tree = MD5Util.md5(viewTree);
        IJKStaPoint jkStaPoint = JKStaConfig.getInstance().getViewClickPoint(tree);
        if (jkStaPoint != null) {
            //真实上报到UT上
            UTHelper.ctrlClickedWithAutoPoint(jkStaPoint.getUtName(), jkStaPoint.getSpmName());
        }
        // In debug builds the matched point is shown as a toast and the hash is logged together
        // with the view id.
        if (GlobalConfig.isDebug()) {
            //toast出来
            if (jkStaPoint != null)
                MessageUtils.showToast(jkStaPoint.toString(), Toast.LENGTH_SHORT);
            //输出日志
            logFile(v, tree, viewTree);
        }

    }

    private void logFile(View v, String tree, String viewTree){
        String pageName = mActivity.getClass().getSimpleName();
        String viewId = getId(v);
        String logstr = tree +":"+ viewId+",";
        String msg = "ID:"+ viewId +"   Class:"+ mActivity
                + " \n 被点击了: "+ HookViewClickUtil.checkoutView(v) +"\n viewTree:"+ viewTree +"\n md5:" + tree;
        TaoLog.Logi(TAG, "commitPoint:" + logstr);
    }

    /**
     * Resource names have the form "pkg:id/name", and only the part after the slash is kept. A
     * view with no resolvable id throws, the exception is caught, and "-" is returned.
     */
    private String getId(View view) {
        String idStr = "";
        try {
            idStr = mActivity.getResources().getResourceName(view.getId());
            String[] split = idStr.split("/");
            if (split.length > 0) {
                idStr = split[1];
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return TextUtils.isEmpty(idStr) ? "-" : idStr;
    }

    public void writeTextFile(String fileName, String content, boolean append) throws IOException {
        File cache = JKFileUtil.getExternalFile(mActivity, 3, fileName);
        File parentPath = cache.getParentFile();
        if (parentPath != null && !parentPath.exists()) {
            parentPath.mkdirs();
            parentPath.createNewFile();
        }
        // The file is always opened in append mode; the append flag only decides whether a line
        // separator follows the content.
        FileWriter fw = new FileWriter(cache, true);
        try {
            fw.write(content);
            if (append) {
                fw.write(System.getProperty("line.separator"));
            }
        } finally {
            // Closing in finally releases the file even when the write throws.
            fw.close();
        }
    }

    class ViewChangeListener implements ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onGlobalLayout() {
            // Every layout pass requests a rescan, since it may bring in views that have no proxy
            // yet.
            startHookView();
        }

        @Override
        public void onScrollChanged() {
            // Scrolling can bind new rows or reveal new views, so it also requests a rescan.
            startHookView();
        }
    }

    class ViewHookClickListener implements HookViewClickUtil.OnHookClickItemListener,HookViewClickUtil.OnHookClickListener {
        @Override
        public void onClick(View view) {
            // Catching here matters because the proxy calls this hook before the original
            // listener; an escaping exception would stop the app's own listener from running.
            try {
                commitPoint(view);
                String id = getId(view);
                String checkoutView = HookViewClickUtil.checkoutView(view);
                MonitorStreamManager.getInstance().addViewClickInfo(id, checkoutView, ClickMonitorInfo.VIEW_CLICK);
            }catch (Exception e){
                e.printStackTrace();
                TaoLog.Loge(TAG, "onClick Exception:" + e.getMessage());
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                commitPoint(view);
                // Item ids combine the row's id with the list's id, e.g. "title@list: goods_list".
                String viewId = getId(view) + "@list: " + getId(parent);
                String msg = HookViewClickUtil.checkoutView(view);
                MonitorStreamManager.getInstance().addViewClickInfo(viewId, msg, ClickMonitorInfo.ITEM_CLICK);
            }catch (Exception e){
                e.printStackTrace();
                TaoLog.Loge(TAG, "onItemClick Exception:" + e.getMessage());
            }
        }
    }

    class ClickHookHandler extends Handler {

        private ClickHookHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the hook thread and rescans from the decor view each time; listeners that
            // are already proxies are skipped, so repeat scans only wrap new ones.
            if (msg.what == HOOK_HANDLER_MSG_START) {
                HookViewClickUtil.findAndHookAllClickView(mActivity.getWindow().getDecorView(),
                        mHookClickListener, mHookClickListener);
            }
        }
    }

}
