/*
 * Base fragment that puts a loading mask, a not-logged-in overlay and empty or error exception
 * views over its root view, and forwards action-bar calls to the host when the host is an
 * AHBaseActivity. onCreate reads the host's skip flag and builds the page delegate. onResume
 * counts resumes, reports the page to the delegate when the host skips tracking but this fragment
 * does not, and then updates the login overlay. The empty and error views are each created once
 * and reused; showing either one hides the other, and their retry button leads to
 * onRefreshBtnClick.
 */
package com.briretec.client.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briretec.client.base.delegate.StaPageDelegate;
import com.briretec.client.base.view.JkExceptionView;
import com.briretec.client.basecore.R;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.ILoginProvider;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.taobao.selvodor.view.IExceptionalView;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Tracking getters below return null or defaults; subclasses override them to supply page data.
 */
public class AHBaseFragment extends Fragment implements IJKStaPage {
    /**
     * Mask that showLoading finds or inflates; it stays null until the first call, so
     * dismissLoading does nothing before then.
     */
    protected View mLoadingView;

    protected IExceptionalView mEmptyView;
    protected IExceptionalView mErrorView;
    /**
     * Optional parent for the exception views; when it is null they attach to the fragment's root
     * view instead.
     */
    protected ViewGroup mExceptionalViewContainer;
    protected View mNotLoginView;
    /**
     * Built once per onCreate, and told about resume and pause only when the tracking condition in
     * onResume and onPause holds.
     */
    private IPageDelegate mStaPageDelegate;

    /**
     * Copied from the host in onCreate; it stays false for any other host, which turns off
     * delegate reporting.
     */
    protected boolean isActivitySkipUT = false;

    /**
     * Incremented at the start of every onResume, so it is 1 during the first visible resume.
     */
    private int mResumeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Subclasses can supply a different delegate by overriding getStaPageDelegate.
        mStaPageDelegate = getStaPageDelegate();
        if (getActivity() != null && AHBaseActivity.class.isInstance(getActivity())) {
            AHBaseActivity activity = (AHBaseActivity) getActivity();
            isActivitySkipUT = activity.isSkipUt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 显示加载中界面，使用全局 loading UI
    public void showLoading(View container) {
        // Reuses a mask already under the container, and inflates the shared layout only when none
        // is found, so the container must be a ViewGroup.
        mLoadingView = container.findViewById(R.id.mask_layout);

        if (mLoadingView == null) {
            LayoutInflater cacheLoadingInt = LayoutInflater.from(getActivity().getApplicationContext());
            // inflate with a root attaches the layout and returns that root, hence the second
            // findViewById to reach the mask itself.
            mLoadingView = cacheLoadingInt.inflate(R.layout.ahbase_loading_mask_layout, (ViewGroup) container).findViewById(R.id.mask_layout);
        }
        ImageView imageView = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
        // Starting the animation is best effort: a missing image or a drawable that is not an
        // animation is swallowed, and the mask is still shown.
        try {
            AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
            animation.start();
        } catch (Exception e) {
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Brought to front so the mask covers siblings added to the container earlier.
        mLoadingView.bringToFront();
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            ImageView imageView = (ImageView) mLoadingView.findViewById(R.id.loadingView_heart);
            try {
                AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
                animation.stop();
            } catch (Exception e) {
            }
            // GONE frees the mask's layout space and stops it taking touches until showLoading
            // shows it again.
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook that subclasses set to true so handleNotLoginView manages the overlay; with the default
     * false the overlay is never built.
     */
    public boolean isNotLoginViewEnabled() {
        return false;
    }

    /**
     * Consulted only on the first show, to decide whether to start login automatically.
     */
    public boolean openAutoLogin() {
        return true;
    }

    /**
     * Runs on every onResume after the count goes up, and sets the overlay's visibility from the
     * login provider's current state.
     */
    public void handleNotLoginView() {
        if (!isNotLoginViewEnabled()) {
            return;
        }
        if (AHProviderContainer.getInstance().get(ILoginProvider.class).isLogin()) {
            hideNotLoginView();
        } else {
            showNotLoginView();
            // Auto login fires only while mResumeCount <= 1, so on the first resume (count 1) but
            // not on a later one (count 2).
            if (isFirstShow() && openAutoLogin()) {
                AHProviderContainer.getInstance().get(ILoginProvider.class).login(null);
            }
        }
    }

    /**
     * True before the first onResume (count 0) and during it (count 1).
     */
    public boolean isFirstShow() {
        return mResumeCount <= 1;
    }

    public View createLoginView() {
        // Inflated without attaching (false) so that addToRoot can attach it with full-size layout
        // params.
        mNotLoginView = LayoutInflater.from(getContext()).inflate(R.layout.ahbase_notlogin_page, (ViewGroup) getView(), false);
        mNotLoginView.findViewById(R.id.ddt_nologin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addToRoot(mNotLoginView);
        return mNotLoginView;
    }

    public void addToRoot(View view) {
        if (getView() == null || view == null) {
            return;
        }
        // Only FrameLayout and RelativeLayout roots take the MATCH_PARENT overlay; other roots are
        // refused, with a toast when logging is enabled.
        if (FrameLayout.class.isInstance(getView()) || RelativeLayout.class.isInstance(getView())) {
            ((ViewGroup) getView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            if (GlobalConfig.LOG_ENABLED) {
                MessageUtils.showToast("只允许添加到FrameLayout或RelativeLayout");
            }
        }
    }

    public void hideNotLoginView() {
        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.GONE);
        }
    }

    public void showNotLoginView() {
        // Built on first need; createLoginView may leave it detached if the root view is missing
        // or of another type.
        if (mNotLoginView == null) {
            mNotLoginView = createLoginView();
        }

        if (mNotLoginView != null) {
            mNotLoginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示空页面
     */
    public void showEmptyView(String messageText, String subMessageText) {
        // Empty and error views are never shown together, so the error view is hidden first.
        hideExceptionViewOf(mErrorView);
        // The first call creates the view as EMPTY and lets subclasses customize it once; later
        // calls set the existing view's info back to EMPTY instead of rebuilding it.
        if (mEmptyView == null) {
            mEmptyView = createExceptionView(JkExceptionView.ExceptionViewType.EMPTY);
            customizeExceptionView(JkExceptionView.ExceptionViewType.EMPTY, mEmptyView);
        } else if (mEmptyView instanceof JkExceptionView) {
            ((JkExceptionView) mEmptyView).setViewMoreInfo(JkExceptionView.ExceptionViewType.EMPTY);
        }
        if (mEmptyView instanceof JkExceptionView) {
            // Blank texts leave the view's current text as it is.
            if (!TextUtils.isEmpty(messageText)) {
                ((JkExceptionView) mEmptyView).setMessageText(messageText);
            }

            if (!TextUtils.isEmpty(subMessageText)) {
                ((JkExceptionView) mEmptyView).setSubMessageText(subMessageText);
            }
        }

        // Its retry button goes through refresh to onRefreshBtnClick.
        showExceptionViewOf(mEmptyView, refresh);
    }

    public void showEmptyView(String messageText) {
        showEmptyView(messageText, null);
    }

    public void showEmptyView() {
        showEmptyView(null, null);
    }

    public JkExceptionView createExceptionView(JkExceptionView.ExceptionViewType type) {
        // Falls back to the root view when no container has been set through
        // setExcptionalViewContainer.
        if (mExceptionalViewContainer == null) {
            return new JkExceptionView((ViewGroup) getView(), type);
        }
        return new JkExceptionView(mExceptionalViewContainer, type);
    }

    /**
     * 默认实现的错误页面
     */
    public void showErrorView() {
        showErrorView(JkExceptionView.ExceptionViewType.ERROR, null, null);
    }

    public void showNetErrorView() {
        showErrorView(JkExceptionView.ExceptionViewType.NETERROR, null, null);
    }

    public void showServerErrorView() {
        showErrorView(JkExceptionView.ExceptionViewType.SERVERERROR, null, null);
    }

    public void showErrorView(JkExceptionView.ExceptionViewType type, String messageText, String subMessageText) {
        hideExceptionViewOf(mEmptyView);
        // Created once, with the first type asked for, and customized only then; later calls, such
        // as NETERROR after SERVERERROR, reuse it and switch its info with setViewMoreInfo.
        if (mErrorView == null) {
            mErrorView = createExceptionView(type);
            customizeExceptionView(type, mErrorView);
        } else if (mErrorView instanceof JkExceptionView) {
            ((JkExceptionView) mErrorView).setViewMoreInfo(type);
        }
        if (mErrorView instanceof JkExceptionView) {
            if (!TextUtils.isEmpty(messageText)) {
                ((JkExceptionView) mErrorView).setMessageText(messageText);
            }

            if (!TextUtils.isEmpty(subMessageText)) {
                ((JkExceptionView) mErrorView).setSubMessageText(subMessageText);
            }
        }
        showExceptionViewOf(mErrorView, refresh);
    }

    public void showErrorView(String messageText) {
        showErrorView(JkExceptionView.ExceptionViewType.ERROR, messageText, null);
    }

    public void showNetErrorView(String messageText) {
        showErrorView(JkExceptionView.ExceptionViewType.NETERROR, messageText, null);
    }

    public void showErrorView(MtopResponse response) {
        // A null response counts as a network failure; every other failure maps to the
        // server-error view.
        if (ErrorNetCheck(response)) {
            showNetErrorView();
        } else {
            showServerErrorView();
        }
    }

    /**
     * True for a null response or a network error, false otherwise.
     */
    public boolean ErrorNetCheck(MtopResponse response) {
        if (response == null || response.isNetworkError()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void retryRequest() {

    }

    public void hideExceptionViewOf(IExceptionalView view) {
        if (view != null) {
            view.hideExceptionalView();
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

    public void setExcptionalViewContainer(ViewGroup container) {
        mExceptionalViewContainer = container;
    }

    public void setEmptyView(IExceptionalView emptyView) {
        // Replacing the view destroys the old one unless the same instance is passed back; passing
        // null destroys it, and the next showEmptyView builds a new one.
        if (mEmptyView != null && mEmptyView != emptyView) {
            mEmptyView.destroy();
        }
        this.mEmptyView = emptyView;

    }

    public void setErrorView(IExceptionalView errorView) {
        // Same replace-and-destroy rule as setEmptyView.
        if (mErrorView != null && mErrorView != errorView) {
            mErrorView.destroy();
        }
        this.mErrorView = errorView;
    }

    /**
     * Called once for each view, right after it is created, with the type it was created for.
     */
    public void customizeExceptionView(JkExceptionView.ExceptionViewType type, IExceptionalView view) {
    }

    /**
     * The show methods pass a view they have just created or reused, so view is not null there.
     */
    public void showExceptionViewOf(IExceptionalView view, View.OnClickListener onClickListener) {
        view.showExceptionalView(onClickListener);
    }

    public void setViewText(int id, String textString) {
        setViewText(id, textString, "");
    }

    /**
     * Falls back to defaultString and then to empty text; for example, (id, null, "--") shows
     * "--".
     */
    public void setViewText(int id, String textString, String defaultString) {
        View view = getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(id);
            if (textView != null) {
                if (!TextUtils.isEmpty(textString)) {
                    textView.setText(textString);
                } else if (!TextUtils.isEmpty(defaultString)) {
                    textView.setText(defaultString);
                } else {
                    textView.setText("");
                }
            }
        }
    }

    /**
     * Sets the text as given, with no fallback.
     */
    public void setViewText(View root, int id, CharSequence textString) {
        if (root != null) {
            TextView textView = (TextView) root.findViewById(id);
            if (textView != null) {
                textView.setText(textString);
            }
        }
    }

    /**
     * Sets the view to GONE so it frees its layout space; it stays in the hierarchy.
     */
    public void removeView(int id) {
        View view = getView();
        if (view != null) {
            View removeView = view.findViewById(id);
            if (removeView != null) {
                removeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * root must not be null here, unlike in the overload based on getView.
     */
    public void removeView(View root, int id) {
        View removeView = root.findViewById(id);
        if (removeView != null) {
            removeView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the layout space, unlike removeView.
     */
    public void hideView(int id) {
        View view = getView();
        if (view != null) {
            View removeView = view.findViewById(id);
            if (removeView != null) {
                removeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showView(int id) {
        View view = getView();
        if (view != null) {
            View removeView = view.findViewById(id);
            if (removeView != null) {
                removeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null while the fragment has no root view.
     */
    public View findViewById(int id) {
        View view = getView();
        if (view != null) {
            return view.findViewById(id);
        }

        return null;
    }

    /**
     * The action-bar helpers forward only when the host is an AHBaseActivity; for other hosts the
     * call does nothing.
     */
    public void setOptionMenus(View... menuViews) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.setOptionMenus(menuViews);
        }
    }

    public void setActionBarTitleColor(int id) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.setActionBarTitleColor(id);
        }

    }

    public void setActionBarBackground(int id) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.setActionBarBackground(id);
        }
    }

    /**
     * Null when the host is not an AHBaseActivity.
     */
    public ActionBar getActionBar() {
        FragmentActivity fragmentActivity = getActivity();
        ActionBar actionBar = null;
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(getActivity())) {
            AHBaseActivity activity = (AHBaseActivity) getActivity();
            if (activity != null) {
                actionBar = activity.getSupportActionBar();
            }
        }
        return actionBar;
    }

    public void hideActionBarBackBtn() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.hideActionBarBackBtn();
        }
    }

    public void hideActionBarTitle() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.hideActionBarTitle();
        }
    }

    public void hideActionBar() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            activity.hideActionBar();
        }
    }

    public void showActionBar(String title) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && AHBaseActivity.class.isInstance(fragmentActivity)) {
            AHBaseActivity activity = (AHBaseActivity) fragmentActivity;
            // The custom bar is set up before the title is shown.
            activity.initCustomActionBar();
            activity.showActionBar(title);
        }
    }

    /**
     * Shared retry listener given to both exception views.
     */
    private View.OnClickListener refresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefreshBtnClick();
        }
    };

    public void onRefreshBtnClick() {

    }

    /**
     * With the default false, the fragment does not consume the back event.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onOptionItemSelected(int id) {
        return false;
    }

    public void hideIMM() {
        // Hides the keyboard only when some view in the host window has focus, because its window
        // token is needed.
        if (getActivity().getCurrentFocus() != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public IPageDelegate getStaPageDelegate() {
        return new StaPageDelegate();
    }

    /**
     * The default true turns off delegate reporting in onPause and onResume; subclasses return
     * false to be tracked.
     */
    @Override
    public boolean isSkipUt() {
        return true;
    }

    /**
     * Has no effect; skipping is decided by isSkipUt alone.
     */
    @Deprecated
    public void skipUT(boolean skipUT) {}


    @Override
    public void onPause() {
        // Reported before super.onPause, while onResume reports after super.onResume.
        if(isActivitySkipUT && !isSkipUt() && mStaPageDelegate != null) {
            mStaPageDelegate.onPagePaused(this);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        // Counted first so that isFirstShow sees 1 during the first resume.
        mResumeCount++;
        super.onResume();
        if(isActivitySkipUT && !isSkipUt() && mStaPageDelegate != null) {
            mStaPageDelegate.onPageResumed(this);
        }
        // Runs on every resume, so the overlay follows changes to login state made while the
        // fragment was away.
        handleNotLoginView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getspm() {
        return null;
    }

    @Override
    public String getEvct() {
        return null;
    }

    @Deprecated
    @Override
    public String getPageSpmB() {
        return null;
    }

    @Deprecated
    @Override
    public String getPageName() {
        // Simple name of the concrete subclass; a subclass named OrderFragment reports
        // "OrderFragment".
        return this.getClass().getSimpleName();
    }

    @Override
    public Map<String, String> getPageUTParams() {
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Bundle bundle = intent.getExtras();
        // The slide transition is applied unless the intent has a non-empty String extra
        // noAnimation; any non-empty value, even "false", suppresses it, while a non-String extra
        // reads as empty and does not.
        if (bundle == null || "".equals(bundle.getString("noAnimation", ""))) {
            getActivity().overridePendingTransition(R.anim.ahbase_slide_in_right, R.anim.ahbase_slide_out_left);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        Bundle bundle = intent.getExtras();
        // Same rule as in startActivity.
        if (bundle == null || "".equals(bundle.getString("noAnimation", ""))) {
            getActivity().overridePendingTransition(R.anim.ahbase_slide_in_right, R.anim.ahbase_slide_out_left);
        }
    }
}
