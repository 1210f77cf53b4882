/*
 * Base activity that adds to every screen extending it a custom action bar, a loading mask, a
 * progress dialog, empty and error views, a not-logged-in overlay and slide transitions. onCreate
 * colors the status bar from the theme, reads the message-menu switch and installs the custom
 * action bar; each onResume counts resumes and decides whether to show the not-login overlay and,
 * on the first show, start an automatic relogin. The empty and error views are built lazily inside
 * the exceptional view container and share one refresh listener; showing one of them hides the
 * other. Subclasses change behavior by overriding hooks such as isNotLoginViewEnabled,
 * openAutoLogin, notifyRefresh, customizeExceptionView and onRefreshBtnClicked.
 */
package com.taobao.selvodor.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBar;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.briretec.client.base.IPageDelegate;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.actiobar.AiChatActionBar;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.config.ConfigFactory;
import com.taobao.selvodor.model.UserInfo;
import com.taobao.selvodor.statistics.StaActivityDelegate;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.view.AicExceptionView;
import com.taobao.selvodor.view.AicExceptionView.ExceptionViewType;
import com.taobao.selvodor.view.CustomActionBar;
import com.taobao.selvodor.view.IExceptionalView;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.NetWork;
import com.taobao.diandian.util.StringUtils;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mtopsdk.mtop.domain.MtopResponse;

public class DdtBaseActivity extends BaseActivity implements
        IActionBarInterface, CustomActionBar.OnOptionItemSelectedListener {

    /**
     * Set by initCustomActionBar during onCreate and cleared in onDestroy; it stays null when the
     * window has no support action bar, so every user checks it for null first.
     */
    protected CustomActionBar mCustomActionBar;
    /**
     * Created on the first showDialog call and reused after that; hideDialog only dismisses it and
     * never discards it.
     */
    private Dialog mProgress;
    /**
     * The mask_layout view that showLoading found or inflated; dismissLoading does nothing until
     * showLoading has set it.
     */
    private View mLoadingView;
    /**
     * Set in onDestroy; isDestroyed falls back to it when the framework call throws.
     */
    private boolean mDestroyed;

    /**
     * Incremented before super.onResume, so it is already 1 during the first onResume and
     * isFirstShow returns true there.
     */
    private int mResumeCount = 0;
    private boolean isOptionMenuEnabled;// 是否展示menu按钮
    public final String TAG = getClass().getSimpleName();

    /**
     * Built lazily by createLoginView the first time the overlay has to be shown.
     */
    private View mNotLoginView;
    /**
     * Created in onCreate with a LoginHandleMessage callback, so login results come back to this
     * activity; cleared in onDestroy.
     */
    public LoginUtil mLoginUtil;

    private IExceptionalView mEmptyView;//   空视图

    private IExceptionalView mErrorView;//   错误视图

    /**
     * Parent for the empty and error views; defaults to getTopView the first time it is needed.
     */
    private ViewGroup mExceptionalViewContainer;//   异常视图容器

    /**
     * One listener shared by the empty and error views; it forwards taps to the overridable
     * onRefreshBtnClicked.
     */
    private View.OnClickListener refresh = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onRefreshBtnClicked(v);
        }
    };

    public void onRefreshBtnClicked(View v) {
    }

    /**
     * The view is added with MATCH_PARENT size, so it covers the existing content only when the
     * top view is a FrameLayout or RelativeLayout. For any other layout it is not added, and with
     * logging on the problem is reported through showError.
     */
    private void addToRoot(View v) {

        if (getTopView() != null && v != null) {
            Class<FrameLayout> clazz = FrameLayout.class;
            ViewGroup flRoot = (ViewGroup) getTopView();
            if (clazz.isInstance(flRoot) || RelativeLayout.class.isInstance(flRoot)) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                flRoot.addView(v, params);
            } else if (GlobalConfig.LOG_ENABLED) {
                showError("只允许添加到FrameLayout或RelativeLayout");
            }
        }

    }

    /**
     * 隐藏 Title 滑入滑出动画
     */
    public static void disableShowHideAnimation(ActionBar actionBar) {
        // getDeclaredMethod sees only methods declared on the exact runtime class, so a bar that
        // inherits the setter lands in the fallback. The fallback reads the superclass field
        // mActionBar, turns off mShowHideAnimationEnabled and clears mCurrentShowAnim. Failures
        // there are swallowed, and the animation then stays on.
        try {
            Method method = actionBar.getClass().getDeclaredMethod(
                    "setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception lEx) {
            // 没有该方法时，直接修改内部 ActionBar 的字段
            try {
                Class<?> actionBarClass = actionBar.getClass().getSuperclass();
                Field actionBarField = actionBarClass.getDeclaredField("mActionBar");
                actionBarField.setAccessible(true);
                Object icsAb = actionBarField.get(actionBar);
                Field field = icsAb.getClass().getDeclaredField(
                        "mShowHideAnimationEnabled");
                field.setAccessible(true);
                field.set(icsAb, false);

                field = icsAb.getClass().getDeclaredField("mCurrentShowAnim");
                field.setAccessible(true);
                field.set(icsAb, null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // With logging on, an inflate failure is rethrown so it shows up during development.
        // Otherwise it is logged, a toast is shown and the activity finishes. The caller's
        // onCreate still runs on after this returns, without an inflated layout.
        try {
            super.setContentView(layoutResID);
        } catch (InflateException e) {
            if (GlobalConfig.LOG_ENABLED) {
                throw e;
            } else {
                e.printStackTrace();
                AHLog.Loge(getClass().getSimpleName(), "InflateException:"
                        + e.getMessage());
                MessageUtils.showToast("系统服务不稳定，请稍后再试");
                this.finish();
            }
        }
    }

    /**
     * Both overloads return true only for a non-null response whose session is invalid; this
     * overload ignores the RemoteBusiness argument.
     */
    public boolean handleSidError(RemoteBusiness mRemoteBusiness,
                                  MtopResponse response) {
        if (response!=null&&response.isSessionInvalid()) {
            return true;
        }
        return false;

    }

    public boolean handleSidError(MtopResponse response) {
        if (response!=null&&response.isSessionInvalid()) {
            return true;
        }
        return false;
    }

    /**
     * A null response counts as a network error, so showErrorView(null) shows the network error
     * view and not the server one.
     */
    public boolean ErrorNetCheck(MtopResponse response) {
        if (response == null) {
            return true;
        } else if (response.isNetworkError()) {
            return true;
        }
        return false;
    }
    
    private boolean isNightMode() {
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Looks up the color by name in the app package; getIdentifier returns 0 when no such color
     * exists, and then defColor is used. getColor with a Theme argument needs API 23.
     */
    private int resolveThemeColor(String aliasName, @ColorRes int defColor) {
        // 根据主题填写的颜色名称获得颜色值，这里颜色名称均由主题提供定义
        int resId = getResources().getIdentifier(aliasName, "color", getPackageName());
        int color = 0;
        if (resId != 0) {
            color = getResources().getColor(resId, getTheme());
        } else {
            color = getResources().getColor(defColor, getTheme());
        }

        return color;
    }
    
    /**
     * Paints the decor background with the theme's token_bg color. The light-status-bar flag is
     * set in day mode, which gives dark icons, and cleared at night. The status bar color is
     * replaced only when the bar is not transparent, so screens that draw behind a transparent bar
     * keep it.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        int statusBarColor = resolveThemeColor("token_bg", R.color.ahui_color_white);
        window.getDecorView().setBackgroundColor(statusBarColor);
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        int flags;
        if (isNightMode()) {
            flags = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (window.getStatusBarColor() != Color.TRANSPARENT) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int oldMask = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        super.onCreate(savedInstanceState);
        int newMask = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Runs after super.onCreate, so it uses the window and configuration that super has set
        // up.
        setStatusBarColor();
        // 根据配置开关决定是否展示消息
        isOptionMenuEnabled = GlobalConfig.isMsgMenuEnable();

        initCustomActionBar();
        // An instance assigned before this point is kept rather than replaced.
        if (mLoginUtil == null) {
            mLoginUtil = new LoginUtil(new LoginHandleMessage());
        }
    }

    public boolean openAutoLogin() {
        return true;
    }

    @Override
    public void onResume() {
        // Counting first lets handleNotLoginView, which runs after super.onResume, see the current
        // resume in isFirstShow.
        mResumeCount++;
        super.onResume();
        handleNotLoginView();
    }

    /**
     * Inner class, so it reaches the activity's mLoginUtil and its overridable login hooks. Its
     * constructor is private, so only this class can create it.
     */
    public class LoginHandleMessage implements Handler.Callback {

        private LoginHandleMessage() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            AHLog.Loge("DdtBaseActivity", "handleMessage " + msg.toString());
            // Messages are acted on only while loginState() is true. Both default handlers set it
            // back to false, so later messages are ignored until something sets it true again.
            if (!mLoginUtil.loginState()) {
                return true;
            }
            // what 0 or 3 goes to onLoginFailed; what 1 goes to onLoginSuccess and then
            // notifyRefresh; every other value is ignored. Each case returns true, so the message
            // counts as handled.
            switch (msg.what) {
                case 0:
                case 3:
                    onLoginFailed();
                    break;
                default:
                    break;
                case 1:
                    onLoginSuccess();
                    notifyRefresh();
                    break;
            }
            return true;
        }
    }

    /**
     * Overrides should call super, because this reset is what stops later login messages from
     * being handled.
     */
    public void onLoginFailed() {
        mLoginUtil.setLoginState(false);
    }

    public void onLoginSuccess() {
        mLoginUtil.setLoginState(false);
    }

    public void notifyRefresh() {
    }

    /**
     * Clears the login helper and detaches the action bar listener so neither keeps a reference to
     * this activity. mDestroyed is set before super, and any exception from super.onDestroy is
     * printed and swallowed.
     */
    @Override
    public void onDestroy() {
        if (mLoginUtil != null) {
            mLoginUtil.clear();
        }
        if (mCustomActionBar != null) {
            mCustomActionBar.setOptionSelectedListener(null);
            mCustomActionBar = null;
        }
        mDestroyed = true;
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void hideActionBarBackBtn() {
        if (mCustomActionBar != null) {
            mCustomActionBar.setBackBtnVisible(View.GONE);
        }
    }

    /**
     * 顶部条，带标题和返回按钮
     */
    public void showActionBar(String title) {
        // initCustomActionBar hides the support action bar in onCreate, so a screen must call one
        // of these overloads for the bar to appear. It is shown without the slide animation.
        if (mCustomActionBar != null) {
            mCustomActionBar.setTitle(title);
            mCustomActionBar.setTitleVisible(View.VISIBLE);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            disableShowHideAnimation(actionBar);
            actionBar.show();
        }
    }

    /**
     * 顶部条，带标题和返回按钮
     */
    public void showActionBar(String aTitle, CustomActionBar.Style style) {
        // The title is set and shown first; the style is applied afterwards on the same custom
        // bar.
        showActionBar(aTitle);
        if (mCustomActionBar != null) {
            mCustomActionBar.setActionBarStyle(style);
        }
    }

    /**
     * 顶部条，带标题和返回按钮
     */
    public void showActionBar(int titleId) {
        String title = getString(titleId);
        showActionBar(title);
    }

    /**
     * 顶部条，带标题和返回按钮
     */
    public void showActionBar(int titleId, CustomActionBar.Style style) {
        String title = getString(titleId);
        showActionBar(title, style);
    }

    /**
     * 显示键盘
     */
    public void showIMM(final EditText et) {
        // Focus is requested at once, but the cursor move and keyboard toggle wait 150 ms.
        // toggleSoftInput flips the current state, so it hides a keyboard that is already visible.
        if (et != null) {
            et.requestFocus();
            et.postDelayed(new Runnable() {
                public void run() {
                    et.setSelection(et.getText().length());
                    InputMethodManager imm = (InputMethodManager) et
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 150);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideIMM() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
        }
    }

    // ---------------------封装的view操作
    // ----------------------------------------------

    public void setViewText(int viewId, CharSequence text) {
        setViewText(viewId, text, null);
    }

    /**
     * Null and empty count the same: text wins, then defText, otherwise the view is cleared. For
     * example, ("", "N/A") shows "N/A".
     */
    public void setViewText(int viewId, CharSequence text, CharSequence defText) {
        TextView tv = (TextView) findViewById(viewId);
        if (tv != null) {
            if (!TextUtils.isEmpty(text)) {
                tv.setText(text);
            } else if (!TextUtils.isEmpty(defText)) {
                tv.setText(defText);
            } else {
                tv.setText("");
            }
        }
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not an ImageView; a
     * missing id is skipped.
     */
    public void setViewImage(int viewId, int resId) {
        ImageView iv = (ImageView) findViewById(viewId);
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout; removeView uses GONE, which gives that space
     * up.
     */
    public void hideView(int viewId) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void showView(int viewId) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void removeView(int viewId) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            disableShowHideAnimation(actionBar);
            actionBar.hide();
        }
    }

    /**
     * Called once for each empty or error view, right after it is created and before its texts are
     * set; the default does nothing.
     */
    public void customizeExceptionView(AicExceptionView.ExceptionViewType type, IExceptionalView exceptionalView) {

    }

    /**
     * The catch covers a missing heart image or a drawable that is not an AnimationDrawable; the
     * mask is hidden in every case.
     */
    public void dismissLoading() {
        if (mLoadingView != null) {
            ImageView imgHeart = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
            try {
                AnimationDrawable anim = (AnimationDrawable) imgHeart.getDrawable();
                anim.stop();
            } catch (Exception e) {
            }
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the metrics through the Display helper for the default display; callers must handle
     * the declared Throwable.
     */
    public DisplayMetrics getDisplayMetrics() throws Throwable {
        DisplayMetrics dm = new DisplayMetrics();
        Display.getMetrics(getWindowManager().getDefaultDisplay(), dm);
        return dm;
    }

    public void setFinishAnimation() {
        DdtBaseActivity.this.overridePendingTransition(R.anim.ddt_slide_in_left, R.anim.ddt_slide_out_right);
    }

    public void setStartAnimation() {
        DdtBaseActivity.this.overridePendingTransition(R.anim.ddt_slide_in_right, R.anim.ddt_slide_out_left);
    }

    /**
     * 显示Loading的Dialog
     */
    public void showDialog() {
        // The first call builds the dialog with a fixed waiting message, and later calls show the
        // same instance.
        if (mProgress == null) {
            mProgress = MessageUtils.onCreateDialog(this, "请稍后…");
        }

        mProgress.show();
    }

    /**
     * The transition is set after super so it applies to this launch. A missing or empty
     * noAnimation extra gives the slide-in-right animation; any other string, for example "1",
     * gives overridePendingTransition(0, 0).
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            if ("".equals(bundle.getString("noAnimation", ""))) {
                setStartAnimation();
            } else {// 无动画
                DdtBaseActivity.this.overridePendingTransition(0, 0);
            }
        } else {
            setStartAnimation();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Follows the same noAnimation rule as startActivity.
        super.startActivityForResult(intent, requestCode);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if ("".equals(bundle.getString("noAnimation", ""))) {
                setStartAnimation();
            } else {// 无动画
                DdtBaseActivity.this.overridePendingTransition(0, 0);
            }
        } else {
            setStartAnimation();
        }
    }

    @Override
    public void finish() {
        // Reads noAnimation from the intent that started this activity, so a screen opened without
        // animation also closes without it. setContentView and onBackPressed can reach this too
        // when they fail.
        super.finish();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if ("".equals(bundle.getString("noAnimation", ""))) {
                setFinishAnimation();
            } else {// 无动画
                DdtBaseActivity.this.overridePendingTransition(0, 0);
            }
        } else {
            setFinishAnimation();
        }
    }

    public void showLoading() {
        ImageView imgHeart;
        // An existing mask_layout in the layout is reused. Otherwise the mask is inflated into the
        // content root; inflate with a root returns that root, so the mask is looked up again
        // inside it.
        mLoadingView = (View) findViewById(R.id.mask_layout);
        if (mLoadingView == null) {
            ViewGroup rootGroup = (ViewGroup) findViewById(android.R.id.content);
            View loadingView = LayoutInflater.from(this).inflate(
                    R.layout.ddt_loading_mask_layout, rootGroup);
            mLoadingView = (View) loadingView.findViewById(R.id.mask_layout);
        }
        imgHeart = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
        try {
            AnimationDrawable anim = (AnimationDrawable) imgHeart.getDrawable();
            anim.start();
        } catch (Exception e) {
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Moves the mask above siblings added after it, such as exception views, so it covers
        // them.
        mLoadingView.bringToFront();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        // The framework method throws on APIs before 17; the catch then falls back to the flag set
        // in onDestroy.
        try {
            return super.isDestroyed();
        } catch (Throwable e) {
        }
        return mDestroyed;
    }

    /**
     * When the menu already has items, the default handling runs. Otherwise no standard items are
     * added and the message menu is shown on the custom bar if enabled; returning true keeps the
     * panel enabled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu.size() > 0) {
            return super.onCreateOptionsMenu(menu);
        }
        if (isOptionMenuEnabled) {
            if (mCustomActionBar != null) {
                mCustomActionBar.showMessageMenu();
            }
        }
        // 显示按钮
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like the back button, which includes its finish fallback and hiding
        // the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionItemSelected(int itemId) {

    }

    public void hideDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public IPageDelegate getStaPageDelegate() {
        // A new delegate is created on every call.
        return new StaActivityDelegate();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        // IllegalArgumentException from registration is printed, and null is returned in its
        // place, so callers must allow for a null result.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter, String broadcastPermission, Handler scheduler) {
        try {
            return super.registerReceiver(receiver, filter,
                    broadcastPermission, scheduler);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the installed bar if there is one; otherwise it makes a new one from the configured
     * factory or the default class, without storing it. Storing happens in initCustomActionBar.
     */
    public CustomActionBar getCustomActionBar() {
        if (mCustomActionBar != null) {
            return mCustomActionBar;
        }
        if (ConfigFactory.getInstance().getActionBarFactory() != null) {
            return ConfigFactory.getInstance().getActionBarFactory().createActionBar(this);
        }
        return new AiChatActionBar(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns early without a support action bar, which leaves mCustomActionBar null. Otherwise it
     * sets the bar to show only the custom view and hides it until showActionBar. The custom view
     * is as wide as the screen in pixels, and a failure to attach it is only printed.
     */
    public void initCustomActionBar() {
        try {
            // 检查window是否有FEATURE_ACTION_BAR
            ActionBar bar = getSupportActionBar();
            if (bar == null) {
                return;
            }
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.hide();
            if (mCustomActionBar == null) {
                mCustomActionBar = getCustomActionBar();
            }
            try {
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
                                .getwidthPixels(getResources().getDisplayMetrics()),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                bar.setCustomView(mCustomActionBar.getView(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // Rethrows any Throwable from setup unchanged, without wrapping it and without
            // declaring it.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through unchanged. The
        // RuntimeException return type lets the caller write throw sneakyThrow(t).
        throw (T) t;
    }


    /**
     * 设置是否展示消息
     */
    public void setOptionMenuEnabled(Menu menu, boolean isShow) {
        // Enabling only sets the flag, which onCreateOptionsMenu uses later; disabling also hides
        // the message menu right away.
        isOptionMenuEnabled = isShow;
        if (!isShow) {
            if (mCustomActionBar != null) {
                mCustomActionBar.hideMessageMenu();
            }
        }
    }

    public void hideActionBarCustomView() {
        // 检查window是否有FEATURE_ACTION_BAR
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setCustomView(null);
        }
    }

    public void setActionBarTitleColor(int color) {
        if (mCustomActionBar != null) {
            mCustomActionBar.setTitleColor(color);
        }
    }

    public void setActionBarBackground(int colorInt) {
        if (mCustomActionBar != null) {
            mCustomActionBar.setActionBarBackground(colorInt);
        }
    }

    /**
     * 隐藏标题
     */
    public void hideActionBarTitle() {
        if (mCustomActionBar != null) {
            mCustomActionBar.setTitleVisible(View.GONE);
        }
    }

    /**
     * Only this overload registers the activity as the listener, so onOptionItemSelected fires for
     * these items and not for plain views.
     */
    public void setOptionMenus(com.taobao.selvodor.view.MenuItem... menuitems) {
        if (mCustomActionBar != null) {
            mCustomActionBar.onCreateOptionsMenu(menuitems);
            mCustomActionBar.setOptionSelectedListener(this);
        }
    }

    public void setOptionMenus(View... menuViews) {
        if (mCustomActionBar != null) {
            mCustomActionBar.onCreateOptionsMenu(menuViews);
        }
    }

    public ViewGroup getExceptionalViewContainer() {
        if (mExceptionalViewContainer == null) {
            // Cached after the first lookup. With logging on, a container other than FrameLayout
            // or RelativeLayout is reported but still returned.
            mExceptionalViewContainer = (ViewGroup) getTopView();
        }
        if (GlobalConfig.LOG_ENABLED && !FrameLayout.class.isInstance(mExceptionalViewContainer)
                && !RelativeLayout.class.isInstance(mExceptionalViewContainer)) {
            showError("ExceptionalViewContainer can only FrameLayout or RelativeLayout");
        }
        return mExceptionalViewContainer;
    }

    /**
     * Must be called before the first empty or error view is created, because each view is bound
     * to the container when it is built.
     */
    public void setExcptionalViewContainer(ViewGroup excptionalViewContainer) {
        this.mExceptionalViewContainer = excptionalViewContainer;
    }

    public void showError(String msg) {
        // The given message is shown only while the network is available and the message is not
        // blank; otherwise a generic no-network string is shown.
        if (!NetWork.isNetworkAvailable(this) || msg == null || StringUtils.isEmpty(msg.trim())) {
            MessageUtils.showToast(R.string.net_no_use);
        } else {
            MessageUtils.showToast(msg);
        }
    }


    public void hideExceptionViewOf(IExceptionalView exceptionalView) {
        if (exceptionalView != null) {
            exceptionalView.hideExceptionalView();
        }
    }

    public void hideAllExceptionView() {
        if (mEmptyView != null) {
            hideExceptionViewOf(mEmptyView);
        }
        if (mErrorView != null) {
            hideExceptionViewOf(mErrorView);
        }
    }

    public void showExceptionViewOf(IExceptionalView exceptionalView,
                                    View.OnClickListener clickListener) {
        // Not null-checked; both callers create the view first if it is missing.
        exceptionalView.showExceptionalView(clickListener);
    }

    public void setEmptyView(IExceptionalView emptyView) {
        // A replaced view is destroyed unless the same instance is passed again. Passing null
        // destroys the current view, and the next showEmptyView builds a default one.
        if (this.mEmptyView != null && this.mEmptyView != emptyView) {
            this.mEmptyView.destroy();
        }
        this.mEmptyView = emptyView;
    }

    public void setNetErrorView(IExceptionalView netErrorView) {
        this.setErrorView(netErrorView);
    }

    public void setErrorView(IExceptionalView errorView) {
        // Same replacement rule as setEmptyView; setNetErrorView feeds into this same field.
        if (this.mErrorView != null && this.mErrorView != errorView) {
            this.mErrorView.destroy();
        }
        this.mErrorView = errorView;
    }

    public void retryRequest() {
        return;
    }

    public void showServerErrorView(String tilte, String hint) {
        this.showErrorView(ExceptionViewType.SERVERERROR, tilte, hint);
    }

    public void showErrorView(MtopResponse response) {
        // Example: a null response or one with a network error shows NETERROR; any other response
        // shows SERVERERROR with its default texts.
        if (ErrorNetCheck(response)) {
            showNetErrorView();
        } else {
            showServerErrorView(null, null);
        }
    }

    public void showErrorView(String hint) {
        this.showErrorView(ExceptionViewType.ERROR, hint, null);
    }

    public void showErrorView() {
        this.showErrorView(ExceptionViewType.ERROR, null, null);
    }

    public void showNetErrorView(String hint) {
        this.showErrorView(ExceptionViewType.NETERROR, hint, null);
    }

    public void showNetErrorView() {
        this.showErrorView(ExceptionViewType.NETERROR, null, null);
    }

    public void showErrorView(ExceptionViewType errorType, String hint,
                              String subhint) {
        // Error and empty views are mutually exclusive; this hides the empty view first.
        hideExceptionViewOf(mEmptyView);
        // A new view is built with errorType already applied, so the type passed to
        // updateExceptionView is null. An existing view is switched to the new type; for example,
        // showNetErrorView followed by showServerErrorView changes one view from NETERROR to
        // SERVERERROR.
        if (mErrorView == null) {
            mErrorView = createNewExceptionView(errorType);
            customizeExceptionView(errorType, mErrorView);
            // A null or empty hint leaves the view's current text as it is; it does not clear it.
            updateExceptionView(null, mErrorView, hint, subhint);
        } else {
            updateExceptionView(errorType, mErrorView, hint, subhint);
        }
        showExceptionViewOf(mErrorView, refresh);
    }

    public void showEmptyView() {
        this.showEmptyView(null, null);
    }

    public void showEmptyView(String hint) {
        this.showEmptyView(hint, null);
    }

    public void showEmptyView(String hint, String subhint) {
        // Mirrors showErrorView with the roles swapped: the error view is hidden first, and the
        // empty view is created or updated as type EMPTY.
        hideExceptionViewOf(mErrorView);
        if (this.mEmptyView == null) {
            ExceptionViewType emptyViewType = ExceptionViewType.EMPTY;
            mEmptyView = createNewExceptionView(emptyViewType);
            customizeExceptionView(emptyViewType, mEmptyView);
            updateExceptionView(null, mEmptyView, hint, subhint);
        } else {
            updateExceptionView(ExceptionViewType.EMPTY, mEmptyView, hint,
                    subhint);
        }
        showExceptionViewOf(mEmptyView, refresh);
    }

    public void updateExceptionView(ExceptionViewType type,
                                    IExceptionalView iView, String msg, String submsg) {
        // Only AicExceptionView instances get type and text updates; other implementations keep
        // whatever customizeExceptionView gave them.
        if (iView instanceof AicExceptionView) {
            AicExceptionView errorView = (AicExceptionView) iView;
            if (type != null) {
                errorView.setViewMoreInfo(type);
            }
            if (!TextUtils.isEmpty(msg)) {
                errorView.setMessageText(msg);
            }
            if (!TextUtils.isEmpty(submsg)) {
                errorView.setSubMessageText(submsg);
            }
        }
    }

    public IExceptionalView createNewExceptionView(ExceptionViewType type) {
        // Builds the view in getExceptionalViewContainer(); override this to supply a different
        // exceptional view.
        return new AicExceptionView(getExceptionalViewContainer(), type);
    }

    private void handleNotLoginView() {
        // Off by default; subclasses turn it on through isNotLoginViewEnabled.
        if (!isNotLoginViewEnabled()) {
            return;
        }
        if (UserInfo.getInstance().isLogin()) {
            hideNotLoginView();
        } else {
            showNotLoginView();
            // The automatic relogin runs only on the first resume; later resumes just show the
            // overlay, and its button calls reLogin.
            if (isFirstShow() && openAutoLogin()) {
                mLoginUtil.reLogin();
            }
        }
    }

    public View createLoginView() {
        // Inflated without attaching so addToRoot can add it full size. If the top view is not a
        // FrameLayout or RelativeLayout, the view stays detached but is still returned.
        mNotLoginView = getLayoutInflater().inflate(R.layout.selvodor_nologin_error_page, (ViewGroup) getTopView(), false);
        mNotLoginView.findViewById(R.id.ddt_nologin_button).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLoginUtil.reLogin();
                    }
                });
        addToRoot(mNotLoginView);
        return mNotLoginView;
    }

    private void showNotLoginView() {
        if (mNotLoginView == null) {
            mNotLoginView = createLoginView();
        }
        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNotLoginView() {
        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否需要登陆页 默认是false,子类需要登陆页就true
     */
    public boolean isNotLoginViewEnabled() {
        return false;
    }

    public void onSetNetworkBtnClicked(View v) {
        // NEW_TASK is added so the system settings open in their own task; the call goes through
        // this class's startActivity, so the slide animation applies.
        Intent intent = new Intent(
                android.provider.Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean isFirstShow() {
        // True for mResumeCount 0 or 1, that is, before and during the first onResume.
        return mResumeCount <= 1;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The settings key is consumed and never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onPanelKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity finishes directly. The keyboard is
        // hidden afterwards in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        hideIMM();
    }
}
