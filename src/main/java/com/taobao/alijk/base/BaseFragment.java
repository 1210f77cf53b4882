/*
 * Base fragment that forwards action-bar calls to its host activity when the host is a
 * DdtBaseActivity. It also manages overlays on its own root view: an error or empty exception
 * view, a loading mask and a not-logged-in page. The error and empty views share one parent, set
 * through setExcptionalViewContainer or else the fragment's root view. Showing one of them hides
 * the other, and both send retry clicks to onRefreshBtnClick. On each resume it reports a page
 * appearance to UT statistics and the monitor stream unless skipUT(true) was called. It then shows
 * or hides the login page when isNotLoginViewEnabled allows it.
 */
package com.taobao.alijk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.SafeFragment;

import com.briretec.client.base.view.JkExceptionView;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.alijk.common.R;
import com.taobao.selvodor.model.UserInfo;
import com.taobao.alijk.monitor.ActivityMonitorInfo;
import com.taobao.alijk.monitor.MonitorStreamManager;
import com.taobao.alijk.spm.FlutterSpmManager;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.taobao.alijk.statistics.IJKStaPoint;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.alijk.statistics.JKStaConfig;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.selvodor.utils.DateTimeUtil;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.utils.Utils;
import com.taobao.selvodor.base.IActionBarInterface;
import com.taobao.selvodor.view.CustomActionBar;
import com.taobao.selvodor.view.IExceptionalView;
import com.taobao.selvodor.view.MenuItem;
import com.taobao.diandian.util.NetWork;
import com.taobao.diandian.util.StringUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class BaseFragment extends SafeFragment implements IActionBarInterface, IJKStaPage {

    /**
     * Error view reused across showErrorView calls; replacing it through setErrorView destroys the
     * previous instance.
     */
    private IExceptionalView mErrorView;
    private IExceptionalView mEmptyView;
    /**
     * Parent for lazily created exception views; when null they attach to getView() instead.
     */
    private ViewGroup mExceptionalViewContainer;
    /**
     * Loading mask found or inflated by showLoading; dismissLoading does nothing until showLoading
     * has set it.
     */
    private View mLoadingView;
    private View mNotLoginView;
    /**
     * When true, onResume skips the page-appear report and onPause skips the SPM update;
     * isSkipUt() does not read this flag.
     */
    private boolean isSkipUT = false;
    /**
     * Created in onCreate only if still null, so a LoginUtil assigned before onCreate is kept.
     */
    public LoginUtil mLoginUtil;
    /**
     * Incremented before super.onResume, so it reads 1 during the first resume; isFirstShow tests
     * it.
     */
    private int mResumeCount = 0;

    /**
     * Forwarded only when the host is a DdtBaseActivity; otherwise, including when detached,
     * nothing happens. The same guard applies to the other action-bar helpers.
     */
    public void setActionBarBackground(int colorid) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            ((DdtBaseActivity) activity).setActionBarBackground(colorid);
        }
    }

    public void showActionBar(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            // The custom bar is initialised before each title change so the title has a bar to go
            // into.
            act.initCustomActionBar();
            act.showActionBar(title);
        }
    }

    public void showActionBar(String title, CustomActionBar.Style style) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.initCustomActionBar();
            act.showActionBar(title, style);
        }
    }

    public void showActionBar(int titleId, CustomActionBar.Style style) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.initCustomActionBar();
            act.showActionBar(titleId, style);
        }
    }

    public void showActionBar(int titleId) {
        // Unlike the other overloads this resolves the string first through getString, which
        // throws if the fragment is not attached.
        showActionBar(getString(titleId));
    }

    protected void setActionBarTitleColor(int color) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.setActionBarTitleColor(color);
        }
    }

    protected void hideActionBarTitle() {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.hideActionBarTitle();
        }
    }

    @Override
    public void hideActionBar() {
        FragmentActivity activity = getActivity();
        // Accepts any host implementing IActionBarInterface, not only DdtBaseActivity; a null
        // activity fails the instanceof test and returns.
        if (!(activity instanceof IActionBarInterface)) {
            return;
        }
        IActionBarInterface act = (IActionBarInterface) (activity);
        act.hideActionBar();
    }

    protected void hideActionBarBackBtn() {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.hideActionBarBackBtn();
        }
    }

    protected void setOptionMenus(MenuItem... menuItems) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.setOptionMenus(menuItems);
        }
    }

    protected void setOptionMenus(View... menuItems) {
        FragmentActivity activity = getActivity();
        if (activity != null && DdtBaseActivity.class.isInstance(activity)) {
            DdtBaseActivity act = (DdtBaseActivity) activity;
            act.setOptionMenus(menuItems);
        }
    }

    /**
     * Searches only the fragment's root view, so it returns null before onCreateView has produced
     * a view or after it is destroyed.
     */
    public View findViewById(int id) {
        View view = getView();
        if (view != null) {
            return view.findViewById(id);
        }
        return null;
    }

    public void showView(int id) {
        View view = getView();
        if (view != null) {
            View childView = view.findViewById(id);
            if (childView != null) {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideView(int id) {
        View view = getView();
        if (view != null) {
            View childView = view.findViewById(id);
            if (childView != null) {
                // INVISIBLE keeps the child's layout space, unlike removeView which uses GONE.
                childView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideIMM() {
        // Hides the keyboard only when some view in the activity holds focus, using that view's
        // window token.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void removeView(int id) {
        View view = getView();
        if (view != null) {
            View childView = view.findViewById(id);
            if (childView != null) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes an explicit parent, so it works on views not yet attached as the fragment root.
     */
    public void removeView(View view, int id) {
        View childView = view.findViewById(id);
        if (childView != null) {
            childView.setVisibility(View.GONE);
        }
    }

    protected void setViewText(int id, String text) {
        // An empty default means a null or empty text clears the TextView.
        setViewText(id, text, "");
    }

    /**
     * @param id
     * @param text
     * @param defaultString 当text为空且defaultString不为空时，显示defaultString
     */
    protected void setViewText(int id, String text, String defaultString) {
        View view = getView();
        if (view != null) {
            // The cast assumes the id names a TextView; another view type throws
            // ClassCastException.
            TextView tv = (TextView) view.findViewById(id);
            if (tv != null) {
                // Example: text null with default "N/A" shows "N/A"; text "" with default "" shows
                // an empty string.
                if (!TextUtils.isEmpty(text)) {
                    tv.setText(text);
                } else {
                    if (!TextUtils.isEmpty(defaultString)) {
                        tv.setText(defaultString);
                    } else {
                        tv.setText("");
                    }
                }
            }
        }
    }

    /**
     * Sets the text as given, including null or empty, with no default substitution.
     */
    protected void setViewText(View view, int id, CharSequence text) {
        if (view != null) {
            TextView tv = (TextView) view.findViewById(id);
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    /**禁止消息按钮*/
    public void disableMessageBoxEnter(Menu menu) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DdtBaseActivity) {
            DdtBaseActivity myactivity = (DdtBaseActivity) activity;
            // Both menu helpers only reach DdtBaseActivity hosts and differ just in the enabled
            // flag.
            myactivity.setOptionMenuEnabled(menu, false);
        }
    }

    /**启用消息按钮*/
    public void enableMessageBoxEnter(Menu menu) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DdtBaseActivity) {
            DdtBaseActivity myactivity = (DdtBaseActivity) activity;
            myactivity.setOptionMenuEnabled(menu, true);
        }
    }

    /**
     * Must be called before the first show call, because each exception view is created once and
     * keeps the parent it was built with.
     */
    public void setExcptionalViewContainer(ViewGroup parent) {
        this.mExceptionalViewContainer = parent;
    }

    public void setNetErrorView(IExceptionalView exceptionView) {
        setErrorView(exceptionView);
    }

    /**
     * The old view is destroyed unless the same instance is passed again. Passing null destroys
     * the current one, and the next show call then creates a default view.
     */
    public void setErrorView(IExceptionalView errorView) {
        if (mErrorView != null && mErrorView != errorView) {
            mErrorView.destroy();
        }
        mErrorView = errorView;
    }

    public void setEmptyView(IExceptionalView emptyView) {
        if (mEmptyView != null && mEmptyView != emptyView) {
            mEmptyView.destroy();
        }
        mEmptyView = emptyView;
    }

    /**
     * 显示默认的网络异常的界面
     */
    public void showNetErrorView() {
        showErrorView(JkExceptionView.ExceptionViewType.NETERROR, null, null);
    }

    /**
     * 显示自定义的网络异常的界面
     */
    public void showNetErrorView(String errorMsg) {
        showErrorView(JkExceptionView.ExceptionViewType.NETERROR, errorMsg, null);
    }

    /**
     * 显示数据错误、请求错误界面
     *
     * @param errorMsg    错误的信息
     * @param suggestTips 建议用户的信息
     */
    public void showServerErrorView(String errorMsg, String suggestTips) {
        showErrorView(JkExceptionView.ExceptionViewType.SERVERERROR, errorMsg, suggestTips);
    }

    /**
     * The plain variants use the ERROR type; null or empty messages leave the view's existing text
     * unchanged.
     */
    public void showErrorView() {
        showErrorView(JkExceptionView.ExceptionViewType.ERROR, null, null);
    }

    public void showErrorView(String errorMsg) {
        showErrorView(JkExceptionView.ExceptionViewType.ERROR, errorMsg, null);
    }

    public void showErrorView(String errorMsg, String suggestTips) {
        showErrorView(JkExceptionView.ExceptionViewType.ERROR, errorMsg, suggestTips);
    }

    /**
     * Triages the mtopResponse to choose to show the netError or serverError view.
     */
    public void showErrorView(MtopResponse mtopResponse){
        // A null response counts as a network error through ErrorNetCheck; any other failure shows
        // the server-error view with default texts.
        if(ErrorNetCheck(mtopResponse)){
            showNetErrorView();
        }else{
            showServerErrorView(null, null);
        }
    }

    /**
     * 显示加载异常的界面，包括网络异常，请求失败，服务器异常、点击重试
     *
     * @param type        异常类型
     * @param errorMsg    异常提示信息
     * @param suggestInfo 异常的建议
     */
    public void showErrorView(JkExceptionView.ExceptionViewType type, String errorMsg, String suggestInfo) {
        // Hides the empty view first so the two overlays never show together in the same parent.
        hideExceptionViewOf(mEmptyView);
        // The first call creates the view for the given type and passes it to
        // customizeExceptionView. Later calls only retype the existing view through
        // setViewMoreInfo, so customisation runs once per view instance.
        if (mErrorView == null) {
            mErrorView = createExceptionView(type);
            customizeExceptionView(type, mErrorView);
        } else {
            if (mErrorView instanceof JkExceptionView) {
                ((JkExceptionView) mErrorView).setViewMoreInfo(type);
            }
        }
        // Texts apply only to JkExceptionView instances. Empty strings are skipped, so a reused
        // view keeps text from an earlier call: a message set before stays when the next call
        // passes null.
        if (mErrorView instanceof JkExceptionView) {
            if (!TextUtils.isEmpty(errorMsg)) {
                ((JkExceptionView) mErrorView).setMessageText(errorMsg);
            }
            if (!TextUtils.isEmpty(suggestInfo)) {
                ((JkExceptionView) mErrorView).setSubMessageText(suggestInfo);
            }
        }
        // The shared refresh listener routes the retry click to onRefreshBtnClick.
        showExceptionViewOf(mErrorView, refresh);
    }

    public void showEmptyView() {
        showEmptyView(null, null);
    }

    public void showEmptyView(String errorMsg) {
        showEmptyView(errorMsg, null);
    }

    public void showEmptyView(String errorMsg, String suggestInfo) {
        // Mirror of the error path: hides the error view, then creates or retypes the empty view
        // as EMPTY.
        hideExceptionViewOf(mErrorView);
        if (mEmptyView == null) {
            mEmptyView = createExceptionView(JkExceptionView.ExceptionViewType.EMPTY);
            customizeExceptionView(JkExceptionView.ExceptionViewType.EMPTY, mEmptyView);
        } else {
            if (mEmptyView instanceof JkExceptionView) {
                ((JkExceptionView) mEmptyView).setViewMoreInfo(JkExceptionView.ExceptionViewType.EMPTY);
            }
        }
        if (mEmptyView instanceof JkExceptionView) {
            if (!TextUtils.isEmpty(errorMsg)) {
                ((JkExceptionView) mEmptyView).setMessageText(errorMsg);
            }
            if (!TextUtils.isEmpty(suggestInfo)) {
                ((JkExceptionView) mEmptyView).setSubMessageText(suggestInfo);
            }
        }
        showExceptionViewOf(mEmptyView, refresh);
    }

    private JkExceptionView createExceptionView(JkExceptionView.ExceptionViewType type) {
        if (mExceptionalViewContainer == null) {
            // getView() is cast to ViewGroup, so without an explicit container the fragment's root
            // view must be a ViewGroup.
            return new JkExceptionView((ViewGroup) getView(), type);
        }
        return new JkExceptionView(mExceptionalViewContainer, type);
    }

    public void showExceptionViewOf(IExceptionalView exceptionView, View.OnClickListener refreshListener) {
        exceptionView.showExceptionalView(refreshListener);
    }

    public void hideExceptionViewOf(IExceptionalView exceptionView) {
        if (exceptionView != null) {
            exceptionView.hideExceptionalView();
        }
    }

    /**
     * 隐藏所有异常界面
     */
    public void hideAllExceptionView() {
        // hideExceptionViewOf already ignores null, so these checks only skip a call.
        if (mEmptyView != null) {
            hideExceptionViewOf(mEmptyView);
        }
        if (mErrorView != null) {
            hideExceptionViewOf(mErrorView);
        }
    }

    /**
     * 显示错误：无网络或错误信息为空时提示网络不可用，否则提示错误信息
     */
    public void showError(String error) {
        Activity activity = getActivity();
        // Falls back to the generic no-network toast when the device is offline or the message is
        // null or blank. For example, "  " trims to empty and shows net_no_use. When detached, the
        // network check is skipped and only the message decides.
        if ((activity != null && !NetWork.isNetworkAvailable(activity.getApplicationContext())) || error == null || StringUtils.isEmpty(error.trim())) {
            MessageUtils.showToast(R.string.net_no_use);
        } else {
            MessageUtils.showToast(error);
        }
    }

    /**Error是否是网络异常*/
    public boolean ErrorNetCheck(MtopResponse response) {
        // A missing response is treated like a network failure, so callers show the network-error
        // view.
        if (response == null) {
            return true;
        } else if (response.isNetworkError()) {
            return true;
        }

        return false;
    }

    /**判断是否是sid过期*/
    public boolean handleSidError(MtopResponse response) {
        if (response != null && response.isSessionInvalid()) {
            return true;
        }
        return false;
    }

    /**
     * sid过期的错误处理
     */
    public boolean handleSidError(RemoteBusiness remote, MtopResponse response) {
        // The result depends on the response alone: true only for a non-null response whose
        // session is invalid.
        if (response != null && response.isSessionInvalid()) {
            return true;
        }
        return false;

    }

    /**
     * Hook: subclasses return true to have onResume show the not-logged-in page to logged-out
     * users.
     */
    protected boolean isNotLoginViewEnabled() {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The slide animation is skipped when the Intent has a non-empty String extra
        // "noAnimation". For example, "1" skips it, while an absent or empty value keeps it. It is
        // applied after super so it affects the launch just made.
        Bundle mExtras = intent.getExtras();
        if (mExtras != null) {
            if (!"".equals(mExtras.getString("noAnimation", "")))
                return;
        }
        getActivity().overridePendingTransition(R.anim.ddt_slide_in_right, R.anim.ddt_slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same animation rule as startActivity, applied after the result launch.
        super.startActivityForResult(intent, requestCode);
        Bundle mExtras = intent.getExtras();
        if (mExtras != null) {
            if (!"".equals(mExtras.getString("noAnimation", "")))
                return;
        }
        getActivity().overridePendingTransition(R.anim.ddt_slide_in_right, R.anim.ddt_slide_out_left);
    }

    /**
     * Only a DdtBaseActivity host provides its support action bar; every other host, and a
     * detached fragment, yields null.
     */
    public ActionBar getActionBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DdtBaseActivity) {
            return ((DdtBaseActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * Default returns false; subclasses override to return true when they handle the item.
     */
    public boolean onOptionItemSelected(int itemId) {
        return false;
    }

    /**
     * Default returns false; subclasses override to return true when they consume the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void setFinishAnimation() {
        // Reverse slide matching the forward animation of startActivity; it takes effect when
        // called right after the activity finishes.
        getActivity().overridePendingTransition(R.anim.ddt_slide_in_left, R.anim.ddt_slide_out_right);
    }

    public void showLoading(View parent) {
        int loadingLayoutId = R.id.mask_layout;
        // Reuses a mask already inside parent. Otherwise it inflates the mask layout into parent,
        // which must be a ViewGroup, and finds the mask by id in the returned root.
        mLoadingView = parent.findViewById(loadingLayoutId);
        if (mLoadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            mLoadingView = inflater.inflate(R.layout.ddt_loading_mask_layout, (ViewGroup) parent).findViewById(loadingLayoutId);
        }
        ImageView spinner = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
        // Any failure starting the spinner, such as a drawable that is not an AnimationDrawable,
        // is ignored and the mask is still shown.
        try {
            ((AnimationDrawable) spinner.getDrawable()).start();
        } catch (Exception e) {
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Brought to front so the mask draws above siblings added after it.
        mLoadingView.bringToFront();
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            ImageView spinner = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
            // Stop failures are ignored for the same reason as in showLoading; the mask is hidden
            // regardless.
            try {
                ((AnimationDrawable) spinner.getDrawable()).stop();
            } catch (Exception e) {
            }
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no options menu by default; action-bar menus go through setOptionMenus
        // on the host instead.
        setHasOptionsMenu(false);
        if (mLoginUtil == null) {
            // Login results come back through LoginHandleMessage.
            mLoginUtil = new LoginUtil(new LoginHandleMessage());
        }
    }

    @Override
    public String getPageName() {
        IJKStaPoint staPoint = JKStaConfig.getInstance().getPagePoint(this);
        // Uses the UT name configured in JKStaConfig for this page, else the class's simple name.
        return staPoint != null ? staPoint.getUtName() : getClass().getSimpleName();
    }

    @Override
    public String getPageSpmB() {
        // A Flutter SPM mapping keyed by page name takes precedence over the JKStaConfig value.
        String spmB = FlutterSpmManager.getInstance().getSpmB(this.getPageName());
        if (spmB != null) {
            return spmB;
        }
        return JKStaConfig.getInstance().getSpmB(this);
    }

    @Override
    public void onResume() {
        mResumeCount++;
        super.onResume();
        // The page report runs before the login check, so the page is recorded even when the login
        // overlay appears.
        if (!isSkipUT) pageAppear(getActivity());
        handleNotLoginView();
    }

    @Override
    public void onPause() {
        // The page SPM is updated before super.onPause.
        if (!isSkipUT) JKSpmUtil.updatePageSpm(this);
        super.onPause();
    }

    protected boolean isFirstShow() {
        // True before any resume (0) and on the first resume (1); false from the second resume on.
        return mResumeCount <= 1;
    }

    /**
     * Hook: returning false stops the automatic relogin on first show; the login button still
     * works.
     */
    protected boolean openAutoLogin() {
        return true;
    }

    /**
     * Interface defaults: no skip, no evct, no extra UT params and no spm; subclasses override to
     * supply them.
     */
    @Override
    public boolean isSkipUt() {
        return false;
    }

    @Override
    public String getEvct() {
        return null;
    }

    @Override
    public Map<String, String> getPageUTParams() {
        return null;
    }

    @Override
    public String getspm() {
        return null;
    }

    public void pageAppear(Context context) {
        // Reports the page to UT, then records an ENTER entry in the monitor stream. The entry is
        // keyed by class name and instance hash, so two instances of one fragment stay
        // distinguishable.
        UTHelper.pageAppear(this, getPageName(), getPageUTParams());

        ActivityMonitorInfo monitorInfo = new ActivityMonitorInfo();
        monitorInfo.type = ActivityMonitorInfo.ENTER;
        monitorInfo.activityName = "Fragement_" + this.getClass().getSimpleName();
        monitorInfo.activityHash = String.valueOf(this.hashCode());
        // The timestamp pattern includes milliseconds, which orders entries made within the same
        // second.
        monitorInfo.timeStr = DateTimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss + SSS");
        Bundle extras = this.getArguments();
        // Arguments are serialised only when present and non-empty; otherwise bundleStr is left
        // unset.
        if (extras != null && !extras.isEmpty()) {
            monitorInfo.bundleStr = Utils.bundleToString(extras);
        }
        MonitorStreamManager.getInstance().addStreamInfo(monitorInfo);
        TaoLog.Logi("MONITOR_STREAM", monitorInfo.toString());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having set mLoginUtil.
        mLoginUtil.clear();
        super.onDestroy();
    }


    /**
     * Shared by the error and empty views, so retries from either end in onRefreshBtnClick.
     */
    private View.OnClickListener refresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefreshBtnClick();
        }
    };

    /**
     * Hook called when the exception view's retry is clicked; empty by default.
     */
    protected void onRefreshBtnClick() {
    }

    public void retryRequest() {
    }

    /**
     * 在新建异常界面后对其进行自定义处理
     */
    public void customizeExceptionView(JkExceptionView.ExceptionViewType type, IExceptionalView exceptionalView) {

    }

    private void handleNotLoginView() {
        if (!isNotLoginViewEnabled()) {
            return;
        }
        // The login state is checked on each resume, so the overlay disappears once the user has
        // logged in elsewhere.
        if (UserInfo.getInstance().isLogin()) {
            hideNotLoginView();
        } else {
            showNotLoginView();
            // Automatic relogin happens only on the first resume and only if openAutoLogin allows
            // it; later resumes just show the page and wait for the button.
            if (isFirstShow() && openAutoLogin()) {
                mLoginUtil.reLogin();
            }
        }
    }

    /**
     * Callback given to LoginUtil. Messages are ignored unless loginState() is true, and every
     * branch returns true, marking the message handled.
     */
    class LoginHandleMessage implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!mLoginUtil.loginState())
                return true;
            // 1: login succeeded; 0 and 3: login failed or cancelled
            switch (msg.what) {
                case 1: {
                    onLoginSuccess();
                    break;
                }
                case 0:
                case 3: {
                    onLoginFailed();
                    break;
                }
                // Other message codes are ignored.
                default:
                    break;
            }
            return true;
        }
    }

    protected View createLoginView() {
        // Inflated without attaching, then added by addToRoot at match-parent size so it covers
        // the fragment content. Its button starts a relogin.
        mNotLoginView = LayoutInflater.from(getContext()).inflate(R.layout.selvodor_nologin_error_page, (ViewGroup) getView(), false);
        mNotLoginView.findViewById(R.id.ddt_nologin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginUtil.reLogin();
            }
        });
        addToRoot(mNotLoginView);
        return mNotLoginView;
    }

    private void showNotLoginView() {
        // Created once, lazily; later calls only toggle visibility.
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

    private void addToRoot(View view) {
        if (getView() != null && view != null) {
            // Only FrameLayout and RelativeLayout roots receive the overlay. With any other root
            // it is not attached, and a toast appears only when logging is enabled.
            if (FrameLayout.class.isInstance(getView()) || RelativeLayout.class.isInstance(getView())) {
                ((ViewGroup) getView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                if (GlobalConfig.LOG_ENABLED) {
                    showError("只允许添加到FrameLayout或RelativeLayout");
                }
            }
        }
    }

    public void skipUT(boolean isSkip) {
        // Affects only later resumes and pauses.
        this.isSkipUT = isSkip;
    }

    /**
     * Both outcomes reset the login state to false, so LoginHandleMessage ignores further messages
     * while it stays false. Overrides should call super to keep that reset.
     */
    public void onLoginSuccess() {
        mLoginUtil.setLoginState(false);
    }

    public void onLoginFailed() {
        mLoginUtil.setLoginState(false);
    }
}
