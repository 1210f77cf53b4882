/*
 * Base activity that the app's screens extend, adding shared page behavior on top of BaseActivity.
 * onCreate installs a custom action bar inside the support action bar. onResume counts resumes and
 * re-evaluates the not-logged-in overlay. onDestroy detaches the action bar listener and sets
 * mDestroyed. A loading mask, the login overlay and the empty and error exception views are all
 * layered over the top view or a chosen container, and their retry clicks go through the refresh
 * listener to onRefreshBtnClicked. Several framework calls are wrapped so their exceptions are
 * logged or replaced by a fallback instead of propagating.
 */
package com.briretec.client.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.briretec.client.base.view.IAHActionBar;
import com.briretec.client.base.view.JkExceptionView;
import com.briretec.client.base.view.JkExceptionView.ExceptionViewType;
import com.briretec.client.basecore.R;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.ILoginProvider;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.client.view.AHDefaultActionBar;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.base.BaseActivity;
import com.taobao.selvodor.view.IExceptionalView;
import com.taobao.diandian.util.AHLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Title: AHBaseActivity.java<p>
 * <p>
 * Description: 该类为所有activity父类 <p>
 */
public class AHBaseActivity extends BaseActivity implements
        IAHActionBar.OnOptionItemSelectedListener {
    /**
     * Simple name of the concrete subclass, used as the page tag in every monitor log entry.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Mask view found or inflated by showLoading; it stays null until the first showLoading call,
     * so dismissLoading does nothing before that.
     */
    protected View mLoadingView;

    /**
     * Overlay shown while logged out; createLoginView builds it lazily on the first
     * showNotLoginView call.
     */
    protected View mNotLoginView;

    /**
     * Empty-data view, built on the first showEmptyView call or supplied through setEmptyView.
     */
    protected  IExceptionalView mEmptyView;

    /**
     * One view shared by the general, network and server error variants; on reuse its type is
     * switched through setViewMoreInfo.
     */
    protected  IExceptionalView mErrorView;

    /**
     * Parent for exception views; defaults to the top view on the first
     * getExceptionalViewContainer call unless setExcptionalViewContainer set it earlier.
     */
    protected ViewGroup mExceptionalViewContainer;

    /**
     * Incremented at the start of each onResume, so it reads 1 during the first resume;
     * isFirstShow depends on it.
     */
    private int mResumeCount = 0;

    /**
     * Custom action bar installed by initCustomActionBar and set back to null in onDestroy.
     */
    protected IAHActionBar mActionBar;

    /**
     * Set in onDestroy and returned by isDestroyed when the framework call throws.
     */
    protected boolean mDestroyed;

    /**
     * Turns off the show/hide animation so hide() and show() take effect at once. It first looks
     * up setShowHideAnimationEnabled(boolean) declared on the runtime ActionBar class and calls it
     * with false. If that throws, it reads an mActionBar field from the superclass, clears that
     * object's mShowHideAnimationEnabled flag and nulls its mCurrentShowAnim. Exceptions from the
     * fallback are swallowed, so the animation may simply stay on.
     */
    public static void disableShowHideAnimation(ActionBar actionBar) {

        try {

            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones, so a class without its own declaration goes straight to the
            // fallback.
            Method method = actionBar.getClass().getDeclaredMethod(
                    "setShowHideAnimationEnabled", boolean.class);

            method.invoke(actionBar, false);

        } catch (Exception e) {

            try {

                // setAccessible is needed on each of these fields because they are read and
                // written through reflection outside their own class.
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField(
                        "mActionBar");

                mActionBarField.setAccessible(true);

                Object icsActionBar = mActionBarField.get(actionBar);

                Field mShowHideAnimationEnabledField =

                        icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");

                mShowHideAnimationEnabledField.setAccessible(true);

                mShowHideAnimationEnabledField.set(icsActionBar, false);

                // Clearing the stored show animation as well as the flag, so both the setting and
                // the animation it refers to are reset.
                Field mCurrentShowAnimField =

                        icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");

                mCurrentShowAnimField.setAccessible(true);

                mCurrentShowAnimField.set(icsActionBar, null);

            } catch (Exception ex) {

            }
        }

    }

    /**
     * 检查错误码是否是网络错误
     *
     * @param response
     * @return
     */
    public boolean ErrorNetCheck(MtopResponse response) {
        // A null response counts as a network error, so showErrorView(MtopResponse) shows the
        // network page when no response arrived at all.
        if (response == null || response.isNetworkError()) {
            return true;
        }
        return false;
    }

    /**
     * Adds v over the whole top view with MATCH_PARENT width and height. Only FrameLayout or
     * RelativeLayout roots are accepted. With any other root the view is not added, and a toast
     * appears only when GlobalConfig.LOG_ENABLED is set. A null v or a missing top view returns
     * silently.
     */
    public void addToRoot(View v) {
        if (getTopView() == null || v == null) {
            return;
        }
        Class<?> cls = FrameLayout.class;
        ViewGroup root = (ViewGroup) getTopView();
        if (cls.isInstance(root) || RelativeLayout.class.isInstance(root)) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(v, layoutParams);
        } else {
            if (GlobalConfig.LOG_ENABLED) {
                showError("只允许添加到FrameLayout或RelativeLayout");
            }
        }
    }

    /**
     * 创建登录页面
     *
     * @return
     */
    public View createLoginView() {
        // attachToRoot is false because addToRoot attaches the view right after with its own
        // full-size layout params.
        mNotLoginView = getLayoutInflater().inflate(R.layout.ahbase_notlogin_page,
                (ViewGroup) getTopView(), false);
        mNotLoginView.findViewById(R.id.ddt_nologin_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Starts login through the registered ILoginProvider. The overlay is
                        // hidden on a later onResume once isLogin() reports true, but only if
                        // isNotLoginViewEnabled is overridden to return true.
                        AHProviderContainer.getInstance().get(ILoginProvider.class).login(null);
                    }
                });
        addToRoot(mNotLoginView);
        return mNotLoginView;
    }

    /**
     * 创建异常页面
     *
     * @param type
     * @return
     */
    public JkExceptionView createNewExceptionView(final ExceptionViewType type) {
        // Builds a new view inside the current container on each call; showEmptyView and
        // showErrorView call it only while their cached view is null, so later shows reuse that
        // instance.
        return new JkExceptionView(getExceptionalViewContainer(), type);
    }

    /**
     * 定制异常页面，比如显示更多信息，帮助，更改样式等
     *
     * @param type
     * @param view
     */
    public void customizeExceptionView(final ExceptionViewType type,
                                       IExceptionalView view) {
    }

    /**
     * 隐藏loading view
     */

    public void dismissLoading() {
        // The drawable cast is inside a try, so a drawable that is not an AnimationDrawable only
        // skips stopping the animation; the mask is still set to GONE.
        if (mLoadingView != null) {
            ImageView loadingView = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
            try {
                ((AnimationDrawable) loadingView.getDrawable()).stop();
            } catch (Exception e) {

            }
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The exit transition is chosen after super.finish(). If the starting intent carries a
        // non-empty "noAnimation" string extra, for example "1", transitions are suppressed with
        // (0, 0). An empty or absent extra, or no extras at all, gives the slide pair from
        // setFinishAnimation.
        super.finish();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String noAnimation = bundle.getString("noAnimation", "");
            if ("".equals(noAnimation)) {
                setFinishAnimation();
            } else {
                overridePendingTransition(0, 0);
            }
        } else {
            setFinishAnimation();
        }
    }

    /**
     * Returns the installed bar if there is one, otherwise a new AHDefaultActionBar on every call;
     * only initCustomActionBar stores the result.
     */
    public IAHActionBar getCustomActionBar() {
        if (null != mActionBar) {
            return mActionBar;
        }
        return new AHDefaultActionBar(this);
    }

    /**
     * @return
     * @throws Throwable void
     * @Title: 得到宽高
     * @Description:
     */
    public DisplayMetrics getDisplayMetrics() throws Throwable {

        // Metrics come from the window manager's default display through the Display helper; any
        // failure propagates to the caller as Throwable.
        DisplayMetrics dm = new DisplayMetrics();

        Display.getMetrics(getWindowManager().getDefaultDisplay(), dm);
        return dm;
    }

    public ViewGroup getExceptionalViewContainer() {
        // The default is resolved only once; after that the stored container is kept even if the
        // top view changes.
        if (mExceptionalViewContainer == null) {
            mExceptionalViewContainer = (ViewGroup) getTopView();
        }
        // The type check only produces a toast when logging is enabled; the container is returned
        // either way.
        if (GlobalConfig.LOG_ENABLED) {
            Class<?> cls = FrameLayout.class;
            if (!(cls.isInstance(mExceptionalViewContainer) || RelativeLayout.class.isInstance(mExceptionalViewContainer))) {
                showError("ExceptionalViewContainer can only FrameLayout or RelativeLayout");
            }
        }
        return mExceptionalViewContainer;
    }

    /**
     * Called from onResume and does nothing unless isNotLoginViewEnabled() returns true, which
     * this class never does. When logged out it shows the overlay, and on the first resume
     * (mResumeCount <= 1) with openAutoLogin() true it also starts login. Later resumes only show
     * the overlay. When logged in it hides the overlay.
     */
    public void handleNotLoginView() {
        if (isNotLoginViewEnabled()) {
            if (!AHProviderContainer.getInstance().get(ILoginProvider.class).isLogin()) {
                showNotLoginView();
                if (isFirstShow() && openAutoLogin()) {
                    AHProviderContainer.getInstance().get(ILoginProvider.class).login(null);
                }
            } else {
                hideNotLoginView();
            }
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Animation is turned off before hide() so the bar disappears without the transition.
            disableShowHideAnimation(actionBar);
            actionBar.hide();
        }
    }

    /**
     * 隐藏左边的返回键
     */
    public void hideActionBarBackBtn() {
        if (mActionBar != null) {
            mActionBar.setBackBtnVisible(View.GONE);
        }
    }

    /**
     * 隐藏自定义的ActionBar，恢复成系统默认的ActionBar
     */
    public void hideActionBarCustomView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Removes the custom view from the support action bar; mActionBar itself stays set, so
            // later calls to its setters still run.
            actionBar.setCustomView(null);
        }
    }

    /**
     * 隐藏标题
     */
    public void hideActionBarTitle() {
        if (mActionBar != null) {
            mActionBar.setTitleVisible(View.GONE);
        }
    }

    /**
     * Only hides the views and destroys nothing, so the next show reuses the same instances.
     */
    public void hideAllExceptionView() {
        if (mEmptyView != null) {
            hideExceptionViewOf(mEmptyView);
        }
        if (mErrorView != null) {
            hideExceptionViewOf(mErrorView);
        }
    }

    /**
     * 隐藏异常页面
     *
     * @param exceptionView
     */
    public void hideExceptionViewOf(IExceptionalView exceptionView) {
        if (exceptionView != null) {
            exceptionView.hideExceptionalView();
        }
    }

    /**
     * 收起键盘
     *
     * @return void
     */
    public void hideIMM() {
        // Uses the focused view's window token; with no focused view nothing happens.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏不登录的页面
     */
    public void hideNotLoginView() {
        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.GONE);
        }
    }


    /**
     * INVISIBLE keeps the view's space in the layout, unlike removeView, which uses GONE.
     */
    public /**
     * @param viewId
     * @return void
     * @Title: 隐藏一个控件
     * @Description: 也就是设置可见为INVISIBLE
     */
    void hideView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化自定义的ActionBar，如果使用系统默认的，请在onCreate中重写initCustomActionBar
     */
    public void initCustomActionBar() {
        // Called from onCreate. It turns off the home, title and logo displays, enables custom
        // display and hides the support action bar. It then installs mActionBar's view as the
        // custom view. With no support action bar it returns early and mActionBar stays null.
        // Exceptions while setting the view are printed and skipped; any other Throwable is
        // rethrown unchecked through sneakyThrow.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The bar stays hidden until showActionBar is called.
            actionBar.hide();
            if (mActionBar == null) {
                mActionBar = getCustomActionBar();
            }
            try {
                DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
                // Width is the display's widthPixels read through a helper, and -1 is MATCH_PARENT
                // for the height. On a 1080-pixel-wide display the custom view gets width 1080 and
                // fills the bar's height.
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(localDisplayMetrics), -1);
                actionBar.setCustomView(mActionBar.getView(), layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // The original throwable is rethrown without wrapping, even when it is checked.
            throw sneakyThrow(t);
        }
    }


    @Override
    public boolean isDestroyed() {
        boolean result = false;
        // If the framework call throws, the flag set in onDestroy is returned instead.
        try {
            result = super.isDestroyed();
        } catch (Throwable e) {
            result = mDestroyed;
        }
        return result;
    }

    /**
     * 是否第一次track
     *
     * @return
     */
    public boolean isFirstShow() {
        // onResume increments the counter before this is read, so the first resume sees 1 and
        // returns true. A count of 0, before any resume, also counts as first.
        return mResumeCount <= 1;
    }

    /**
     * 是否启用"未登录页面"的显示
     *
     * @return
     */
    public boolean isNotLoginViewEnabled() {
        // Default keeps the overlay off; subclasses return true to enable it.
        return false;
    }

    @Override
    public void onBackPressed() {
        // If the framework back handling throws, finish() is used instead. The keyboard is hidden
        // afterwards in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        hideIMM();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom action bar is installed right after the base onCreate, and the page event is
        // logged after that.
        initCustomActionBar();


        AHMonitor.log(new AHMLog("PAGE", TAG, "onCreate"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as created without adding any items.
        return true;
    }

    @Override
    public void onDestroy() {

        AHMonitor.log(new AHMLog("PAGE", TAG, "onDestroy"));

        // The listener is cleared and the reference dropped before super.onDestroy, and mDestroyed
        // is set so isDestroyed has a fallback.
        if (null != mActionBar) {
            mActionBar.setOptionSelectedListener(null);
            mActionBar = null;
        }
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Auto-repeat events (repeat count above 0) for BACK and VOLUME_DOWN are consumed, so
        // holding either key delivers only the first press.
        if (event.getRepeatCount() > 0) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The settings key release is consumed and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onOptionItemSelected(int id) {
        // Forwards custom action-bar clicks to attached AHBaseFragment instances in
        // fragment-manager order and stops at the first one that returns true. Null entries and
        // other fragment types are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (AHBaseFragment.class.isInstance(fragment)) {
                    if (((AHBaseFragment) fragment).onOptionItemSelected(id)) {
                        break;
                    }
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts as back. Every item, whatever its id, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {

        // The settings key is consumed, and back is routed to onBackPressed and consumed.
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onPanelKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        AHMonitor.log(new AHMLog("PAGE", TAG, "onPause"));
        super.onPause();
    }

    /**
     * Default does nothing; retry clicks on the empty and error views arrive here through the
     * refresh listener.
     */
    public void onRefreshBtnClicked(View v) {
    }

    @Override
    public void onResume() {
        // Incremented before super.onResume and handleNotLoginView, so isFirstShow sees the
        // current count.
        mResumeCount++;
        // 处理未登录页面
        super.onResume();
        handleNotLoginView();
        AHMonitor.log(new AHMLog("PAGE", TAG, "onResume"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 是否打开自动登录功能
     *
     * @return
     */
    public boolean openAutoLogin() {
        // Default true; it matters only when the not-login overlay is enabled and the user is
        // logged out on the first resume.
        return true;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // An IllegalArgumentException from registration is printed and null is returned, the same
        // value the framework returns when no sticky broadcast matches.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    //重写registerReceiver方法，防止registeReceiver异常

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        // Same guard for the overload with a permission and a handler.
        try {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * GONE also removes the view's space from the layout.
     */
    public /**
     * @param viewId
     * @return void
     * @Title: 删除一个控件
     * @Description: 也就是设置可见为GONE
     */
    void removeView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 重试请求，请重写和实现该方法
     */
    public void retryRequest() {
    }

    /**
     * 设置actionbar的背景
     *
     * @param bgResId
     */
    public void setActionBarBackground(int bgResId) {
        // Does nothing until initCustomActionBar has installed mActionBar.
        if (mActionBar != null) {
            mActionBar.setActionBarBackground(bgResId);
        }
    }

    /**
     * 设置ActionBar标题字体色
     *
     * @param color
     */
    public void setActionBarTitleColor(int color) {
        if (mActionBar != null) {
            mActionBar.setTitleColor(color);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only InflateException is handled. With logging enabled it is rethrown; otherwise it is
        // logged, a toast is shown and the activity finishes. Any other exception propagates.
        try {
            super.setContentView(layoutResID);
        } catch (InflateException e) {
            if (GlobalConfig.LOG_ENABLED) {
                throw e;
            } else {
                e.printStackTrace();
                //在发布版本中禁止弹出LayoutInflater内部错误
                AHLog.Loge(getClass().getSimpleName(), "InflateException:" + e.getMessage());
                MessageUtils.showToast("系统服务不稳定，请稍后再试");
                finish();
            }
        }
    }

    /**
     * 设置空页面的View
     *
     * @param emptyView
     */

    public void setEmptyView(IExceptionalView emptyView) {
        // Passing a different view destroys the old one, and passing the same instance keeps it.
        // Passing null destroys the old one and clears the field, so the next showEmptyView builds
        // a fresh default view.
        if (mEmptyView != null) {
            if (mEmptyView != emptyView) {
                mEmptyView.destroy();
            }
        }
        mEmptyView = emptyView;
    }

    public void setErrorView(IExceptionalView errorView) {
        // Same replacement rule as setEmptyView, applied to the error view.
        if (mErrorView != null) {
            if (mErrorView != errorView) {
                mErrorView.destroy();
            }
        }
        mErrorView = errorView;
    }

    /**
     * 设置默认异常页面的容器View
     *
     * @param container
     */
    public void setExcptionalViewContainer(ViewGroup container) {
        // Views bind to the container when they are built, so this must run before the first
        // exception view is created to move them.
        mExceptionalViewContainer = container;
    }

    public void setFinishAnimation() {
        // Slide pair for leaving a page, mirroring the pair in setStartAnimation.
        overridePendingTransition(R.anim.ahbase_slide_in_left, R.anim.ahbase_slide_out_right);
    }

    /**
     * 动态添加MENU，请在onCreate中调用
     *
     * @param customViews
     */
    public void setOptionMenus(View... customViews) {
        // Does nothing before onCreate has installed mActionBar.
        if (null != mActionBar) {
            mActionBar.onCreateOptionsMenu(customViews);
        }
    }

    public void setStartAnimation() {
        overridePendingTransition(R.anim.ahbase_slide_in_right, R.anim.ahbase_slide_out_left);
    }

    /**
     * 设置图片控件和图片
     *
     * @param viewId
     * @param resId
     * @return
     */
    public void setViewImage(int viewId, int resId) {
        View view = findViewById(viewId);
        // Silently ignored when the id is missing or does not belong to an ImageView.
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    /**
     * 设置文本控件和内容
     *
     * @param viewId
     * @param text
     * @return
     */
    public void setViewText(int viewId, CharSequence text) {
        // With a null default, empty text clears the view.
        setViewText(viewId, text, null);
    }

    /**
     * @param viewId
     * @param visibility
     * @return void
     * @Title: 设置一个控件的可见属性 Visible INVISIBLE GONE
     * @Description:
     */
    public void setVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * @param title
     * @return void
     * @Title: 显示或隐藏ActionBar
     * @Description: 显示后ActionBar是带返回按钮和标题的
     */
    public void showActionBar(String title) {
        // Sets and shows the custom title, then shows the support action bar with its animation
        // turned off.
        if (mActionBar != null) {
            mActionBar.setTitle(title);
            mActionBar.setTitleVisible(View.VISIBLE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            disableShowHideAnimation(actionBar);
            actionBar.show();
        }
    }

    /**
     * 显示空页面
     */
    public void showEmptyView() {
        // Null texts are skipped, so the view keeps any messages it already holds.
        showEmptyView(null, null);
    }

    /**
     * 显示错误信息
     *
     * @param msg
     */
    public void showError(String msg) {
        // Errors are shown only as a toast.
        MessageUtils.showToast(msg);
    }

    public void showErrorView() {
        showErrorView(ExceptionViewType.ERROR, null, null);
    }

    /**
     * @param exceptionView
     * @param onClickListener void
     * @throws
     * @Title: 显示异常页面
     * @Description:
     */
    public void showExceptionViewOf(IExceptionalView exceptionView, View.OnClickListener onClickListener) {
        // The view's retry control receives the given listener; both internal callers pass
        // refresh.
        exceptionView.showExceptionalView(onClickListener);
    }

    public void showIMM(final EditText et) {
        if (et != null) {
            // Focus is taken at once. After 150 ms the caret is moved to the end of the text and
            // the soft keyboard is toggled.
            et.requestFocus();
            //要用post延时一下显示，否则不行 ...
            et.postDelayed(new Runnable() {

                @Override
                public void run() {
                    et.setSelection(et.getText().length());
                    InputMethodManager m = (InputMethodManager) et.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 150);
        }
    }

    public void showLoading() {
        // An existing mask_layout in the hierarchy is reused before anything is inflated.
        mLoadingView = findViewById(R.id.mask_layout);
        if (null == mLoadingView) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Passing a parent attaches the layout to the top view and returns that parent, so the
            // mask is then looked up inside it.
            View v = inflater.inflate(R.layout.ahbase_loading_mask_layout, (ViewGroup) getTopView());
            mLoadingView = v.findViewById(R.id.mask_layout);
        }
        ImageView loadingView = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
        // Starts the animation only if the drawable is an AnimationDrawable; otherwise the mask is
        // shown without it.
        try {
            ((AnimationDrawable) loadingView.getDrawable()).start();
        } catch (Exception e) {

        }
        mLoadingView.setVisibility(View.VISIBLE);
        // bringToFront puts the mask above its siblings, including exception views added earlier.
        mLoadingView.bringToFront();
    }

    public void showNetErrorView() {
        showErrorView(ExceptionViewType.NETERROR, null, null);
    }

    /**
     * 显示未登录页面
     */
    public void showNotLoginView() {
        // The overlay is built once; later calls only change its visibility.
        if (mNotLoginView == null) {
            mNotLoginView = createLoginView();
        }
        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.VISIBLE);
        }
    }

    public void showServerErrorView() {
        showErrorView(ExceptionViewType.SERVERERROR, null, null);
    }

    public /**
     * @param viewId
     * @return void
     * @Title: 显示一个控件
     * @Description: 也就是设置可见为VISIBLE
     */
    void showView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置TextView内容
     *
     * @param viewId
     * @param text
     * @param defaultText
     * @return
     */
    public void setViewText(int viewId, CharSequence text, CharSequence defaultText) {
        // Falls back from text to defaultText to an empty string. For example, text "" with
        // defaultText "None" shows "None", and both empty clears the view.
        TextView textview = (TextView) findViewById(viewId);
        if (textview != null) {
            if (!TextUtils.isEmpty(text)) {
                textview.setText(text);
            } else {
                if (!TextUtils.isEmpty(defaultText)) {
                    textview.setText(defaultText);
                } else {
                    textview.setText("");
                }
            }
        }
    }

    /**
     * 重写该方法，设置title和subMsg，用于显示一个空的界面
     * 有两行文字提示
     *
     * @param msg 默认提示文字信息
     */
    public void showEmptyView(String msg) {
        showEmptyView(msg, null);
    }

    /**
     * 重写该方法，设置title和subMsg，用于显示一个report数据的界面
     *
     * @param msg 默认提示文字信息
     */
    public void showErrorView(String msg) {
        showErrorView(ExceptionViewType.ERROR, msg, null);
    }

    /**
     * @param message 默认的错误提示
     * @return void
     * @Title: showNetError
     * @Description: 显示网络错误页面
     */
    public void showNetErrorView(String message) {
        showErrorView(ExceptionViewType.NETERROR, message, null);
    }

    /**
     * @param msg    主提示信息
     * @param subMsg 副提示信息
     * @return void
     * @Title: 显示空页面
     * @Description: 显示没有数据的异常界面
     */
    public void showEmptyView(String msg, String subMsg) {
        // The error view is hidden first. A new empty view is built and customized once; a reused
        // one is switched back to EMPTY. Messages are set only when non-empty.
        hideExceptionViewOf(mErrorView);
        if (mEmptyView == null) {
            mEmptyView = createNewExceptionView(ExceptionViewType.EMPTY);
            customizeExceptionView(ExceptionViewType.EMPTY, mEmptyView);
        } else {
            if (mEmptyView instanceof JkExceptionView) {
                ((JkExceptionView) mEmptyView)
                        .setViewMoreInfo(ExceptionViewType.EMPTY);
            }
        }
        if (mEmptyView instanceof JkExceptionView) {
            if (!TextUtils.isEmpty(msg)) {
                ((JkExceptionView) mEmptyView).setMessageText(msg);
            }
            if (!TextUtils.isEmpty(subMsg)) {
                ((JkExceptionView) mEmptyView).setSubMessageText(subMsg);
            }
        }
        showExceptionViewOf(mEmptyView, this.refresh);
    }

    /**
     * @param response
     * @return void
     * @Title: 显示异常页面，如果是网络异常，将显示网络异常页面，否则显示服务器异常
     * @Description:
     */
    public void showErrorView(MtopResponse response) {
        // A null response or a network error gives the network page; any other response gives the
        // server error page.
        if (ErrorNetCheck(response)) {
            showNetErrorView();
        } else {
            showServerErrorView();
        }
    }

    /**
     * @param viewType   异常类型
     * @param message    主提示信息
     * @param subMessage 副提示信息
     * @return
     * @Title: 显示异常页面
     * @Description:
     */
    public void showErrorView(ExceptionViewType viewType, String message, String subMessage) {
        // The empty view is hidden first. A new error view is built for viewType and customized; a
        // reused one is switched to viewType. For example, a view first built as NETERROR becomes
        // SERVERERROR after showServerErrorView. Message texts are set only when non-empty.
        hideExceptionViewOf(mEmptyView);
        if (mErrorView == null) {
            mErrorView = createNewExceptionView(viewType);
            customizeExceptionView(viewType, mErrorView);
        } else {
            if (mErrorView instanceof JkExceptionView) {
                ((JkExceptionView) mErrorView).setViewMoreInfo(viewType);
            }
        }
        if (mErrorView instanceof JkExceptionView) {
            if (!TextUtils.isEmpty(message)) {
                ((JkExceptionView) mErrorView).setMessageText(message);
            }
            if (!TextUtils.isEmpty(subMessage)) {
                ((JkExceptionView) mErrorView).setSubMessageText(subMessage);
            }
        }
        showExceptionViewOf(mErrorView, this.refresh);
    }

    /**
     * @param titleId 标题id
     * @return void
     * @Title: 显示ActionBar的提示信息
     * @Description: 显示后ActionBar是带返回按钮和标题的
     */
    public void showActionBar(int titleId) {
        // Resolves the string resource and delegates to the String overload.
        showActionBar(getResources().getString(titleId));
    }

    /**
     * 重新抛出受检异常而无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so any throwable leaves without
        // a throws clause. The RuntimeException return type lets callers write throw
        // sneakyThrow(t) so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * 点击上次请求的回调被Inject给它的子类实现
     */
    private View.OnClickListener refresh = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every exception view shown by this class gets this listener, so retry clicks reach
            // onRefreshBtnClicked, which subclasses override.
            onRefreshBtnClicked(v);

        }
    };
}
