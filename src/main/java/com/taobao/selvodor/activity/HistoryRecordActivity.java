/*
 * A history screen that shows a search bar above a tab pager of history lists: QA, search and
 * study, plus a PPT tab when the AB flag "ppt" is on. Typed text reaches the shared
 * HistoryViewModel keyword 500 ms after the last edit, and the IME search action sets it at once.
 * Focusing the field shrinks the search row to make room for the cancel button, and losing focus
 * widens it again. Each fragment reports whether it is empty, and that flag decides whether the
 * outer scroll view may scroll on that fragment's tab. onCreate must set the layout and the
 * ViewModel before iniView, because the listeners read both.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.client.uitils.UIUtils;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.llm.assistant.main.utils.ViewUtilsKt;
import com.briretec.llm.assistant.view.CoordinatorScrollviewNew;
import com.briretec.llm.assistant.view.LlmSlidingTabLayout;
import com.briretec.llm.assistant.view.NestedViewPager;
import com.nineoldandroids.animation.ValueAnimator;
import com.taobao.selvodor.common.CollectionTypeEnum;
import com.taobao.selvodor.fragment.CollectionSearchFragment;
import com.taobao.selvodor.fragment.HistoryStudyFragment;
import com.taobao.selvodor.fragment.PptHistoryFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/history/record")
public class HistoryRecordActivity extends BaseTrackActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private CoordinatorScrollviewNew cslScroll;
    private LlmSlidingTabLayout mSlidingTabLayout;
    private NestedViewPager mViewPager;
    private HistoryPagerAdapter mHistoryPagerAdapter;
    private List<Fragment> mFragments;
    private HistoryStudyFragment mHistoryStudyFragment;
    private CollectionSearchFragment mQaHistorySearchFragment;
    private CollectionSearchFragment mSearchHistorySearchFragment;
    private PptHistoryFragment mPptHistoryFragment;
    public static final String PAGE_SPM = "a2jk0e.history";
    public static final String PAGE_NAME = "/BrireTecMall.ali_dr.history";
    public static final String TYPE_POSITION = "index";

    /**
     * Tab titles are indexed by pager position, so their order must match the order of mFragments
     * built in iniView. Without the PPT tab, getCount is 3 and the fourth title is never read.
     */
    private static final int[] TITLE_STRING = new int[]{
            R.string.ah_aic_history_qa,
            R.string.ah_aic_history_search,
            R.string.ah_aic_history_study,
            R.string.ah_aic_history_ppt,
    };

    /**
     * Holds the last empty flag reported by each tab's fragment, indexed like mFragments. All
     * flags start false, so scrolling stays enabled until a fragment reports that it is empty.
     */
    private final boolean[] mFragmentEmptyState = {false, false, false, false};
    private View searchFocusAnchor;
    private View searchInputContainer;
    EditText searchInput;
    View ivSearchClear;
    private TextView tvCancel;
    private String typePosition = "0";
    private LinearLayout llSearch;
    /**
     * Both widths stay 0 until the posted measurements in iniView run after the first layout.
     */
    private int tvCancelWidth = 0;
    private int llSearchWidth = 0;
    private int space = ViewUtilsKt.dp2px(18);
    private int tabHeight;

    /**
     * When dir is true, llSearch widens from llSearchWidth - tvCancelWidth - space to
     * llSearchWidth, and when false it narrows over the same range. For example, widths of 1000
     * and 120 with a space of 54 animate between 826 and 1000. The widths are read when the call
     * is made.
     */
    private void animSearchWidth(boolean dir) {
        ValueAnimator anim;
        if (dir) {
            anim = ValueAnimator.ofInt(llSearchWidth - tvCancelWidth - space, llSearchWidth);
            anim.addUpdateListener(animation -> {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = llSearch.getLayoutParams();
                params.width = value;
                llSearch.setLayoutParams(params);
            });
        } else {
            anim = ValueAnimator.ofInt(llSearchWidth, llSearchWidth - tvCancelWidth - space);
            anim.addUpdateListener(animation -> {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = llSearch.getLayoutParams();
                params.width = value;
                llSearch.setLayoutParams(params);
            });
        }
        anim.start();
    }

    private void iniView() {
        searchFocusAnchor = findViewById(R.id.search_focus_anchor);
        searchInputContainer = findViewById(R.id.search_input_container);
        mSlidingTabLayout = findViewById(R.id.ah_aic_collection_tab);
        searchInput = findViewById(R.id.search_input);
        ivSearchClear = findViewById(R.id.iv_search_clear);
        tvCancel = findViewById(R.id.tv_cancel);
        llSearch = findViewById(R.id.ll_search);
        // Posting defers the reads until after layout, when getWidth returns the measured size
        // instead of 0.
        tvCancel.post(() -> tvCancelWidth = tvCancel.getWidth());
        llSearch.post(() -> llSearchWidth = llSearch.getWidth());

        searchInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                animSearchWidth(false);
            } else {
                animSearchWidth(true);
            }
        });

        // Clearing the text also runs the text watcher, which schedules an empty keyword through
        // the debounce.
        tvCancel.setOnClickListener(v -> {
            searchInput.setText("");
            releaseSearchFocus();
            hideIMM();
        });
        // Returning true consumes the search action so the IME's default handling is skipped,
        // while any other action falls through.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearchFromIme();
                return true;
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    ivSearchClear.setVisibility(View.GONE);
                } else {
                    ivSearchClear.setVisibility(View.VISIBLE);
                }
                // Debounce keyword updates while the user is typing
                handler.removeCallbacksAndMessages(null);
                // The text is read when the post fires rather than from s, so the keyword is
                // whatever the field holds 500 ms after the last edit.
                handler.postDelayed(() -> historyViewModel.searchKeyword.setValue(searchInput.getText().toString()), debounceDelay);
            }
        });
        ivSearchClear.setOnClickListener(v -> {
            searchInput.setText("");
        });
        cslScroll = findViewById(R.id.csl_scroll);
        // The outer scroll is capped at tabHeight, so once it reaches that limit, horizontal
        // swiping between tabs is turned off. The lambda reads mViewPager only on later scroll
        // events, after that field has been assigned below.
        cslScroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            mViewPager.setSwipeEnabled(scrollY < tabHeight);
        });

        // Runs after layout, by which time mViewPager has been assigned below. tabHeight is the
        // tab row's height plus its top margin, and it becomes the scroll limit. The pager is
        // given the scroll view's full height.
        mSlidingTabLayout.post(() -> {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSlidingTabLayout.getLayoutParams();
            tabHeight = mSlidingTabLayout.getHeight() + params.topMargin;
            cslScroll.setMaxScrollY(tabHeight);
            mViewPager.getLayoutParams().height = cslScroll.getHeight();
        });

        mHistoryStudyFragment = new HistoryStudyFragment();
        mQaHistorySearchFragment = new CollectionSearchFragment(CollectionTypeEnum.PAGE_TYPE_HISTORY.getType(), "QA");
        mSearchHistorySearchFragment = new CollectionSearchFragment(CollectionTypeEnum.PAGE_TYPE_HISTORY.getType(), "SEARCH");
        mPptHistoryFragment = new PptHistoryFragment();
        // Each listener stores its tab's flag, but only the tab currently shown scrolls back to
        // the top and locks or unlocks scrolling. A hidden tab's flag takes effect when
        // onPageSelected runs for it.
        mQaHistorySearchFragment.setOnEmptyStateListener(isEmpty -> {
            mFragmentEmptyState[0] = isEmpty;
            if (mViewPager.getCurrentItem() == 0) {
                cslScroll.smoothScrollTo(0, 0);
                cslScroll.setScrollEnabled(!isEmpty);
            }
        });
        mSearchHistorySearchFragment.setOnEmptyStateListener(isEmpty -> {
            mFragmentEmptyState[1] = isEmpty;
            if (mViewPager.getCurrentItem() == 1) {
                cslScroll.smoothScrollTo(0, 0);
                cslScroll.setScrollEnabled(!isEmpty);
            }
        });
        mHistoryStudyFragment.setOnEmptyStateListener(isEmpty -> {
            mFragmentEmptyState[2] = isEmpty;
            if (mViewPager.getCurrentItem() == 2) {
                cslScroll.smoothScrollTo(0, 0);
                cslScroll.setScrollEnabled(!isEmpty);
            }
        });
        mPptHistoryFragment.setOnEmptyStateListener(isEmpty -> {
            mFragmentEmptyState[3] = isEmpty;
            if (mViewPager.getCurrentItem() == 3) {
                cslScroll.smoothScrollTo(0, 0);
                cslScroll.setScrollEnabled(!isEmpty);
            }
        });
        mFragments = new ArrayList<>();
        mFragments.add(mQaHistorySearchFragment);
        mFragments.add(mSearchHistorySearchFragment);
        mFragments.add(mHistoryStudyFragment);
        // The PPT fragment is added only when the AB config "ppt" is true, with false as the
        // default. Otherwise its listener stays registered but the pager has only three pages.
        if (AppGlobals.INSTANCE.getAbConfigBoolean("ppt", false)) {
            mFragments.add(mPptHistoryFragment);
        }

        mViewPager = findViewById(R.id.ah_aic_collection_vp);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state.
        mHistoryPagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mHistoryPagerAdapter);

        mSlidingTabLayout.setCustomTabView(R.layout.ah_aic_collection_tab_layout, R.id.ah_aic_collection_article_tab_text);
        mSlidingTabLayout.setSelectedAndNormalColors(getResources().getColor(R.color.selected_text_color), getResources().getColor(R.color.default_text_color));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.token_bg));
        mSlidingTabLayout.setUseBold(true);

        mSlidingTabLayout.setIndicatorColor(getResources().getColor(R.color.colorLight), getResources().getColor(R.color.colorPrimary));
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.selvodor_transparent));
        mSlidingTabLayout.setUnselectTextSizeDP(15);
        mSlidingTabLayout.setSelectTextSizeDP(18);
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setSelectedIndicatorHeight(12);
        mSlidingTabLayout.setIndicatorWidthPx(UIUtils.dip2px(getActivity(), 13.0f));
        mSlidingTabLayout.setIndicatorRadius(UIUtils.dip2px(getActivity(), 6.0f));
        mSlidingTabLayout.setSelectedIndicatorPaddingOneSide(UIUtils.dip2px(getActivity(), 19.0f));
        mSlidingTabLayout.setOnPageChangeListener(this);

        mSlidingTabLayout.setBottomBorderColor(getResources().getColor(R.color.selvodor_transparent));
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen bounds, with the
     * edges counted as inside. A view that is not VISIBLE never counts as hit.
     */
    private boolean isTouchInsideView(View view, MotionEvent ev) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        final int viewX = location[0];
        final int viewY = location[1];
        final int viewRight = viewX + view.getWidth();
        final int viewBottom = viewY + view.getHeight();
        return x >= viewX && x <= viewRight && y >= viewY && y <= viewBottom;
    }

    /**
     * On finger up, if an EditText has focus and the touch lands outside the search container,
     * focus is dropped and the keyboard is hidden. The event is always passed on to super, so the
     * tap still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus() instanceof EditText) {
                    if (!isTouchInsideView(searchInputContainer, ev)) {
                        releaseSearchFocus();
                        hideIMM();
                    }
                }

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moving focus to the anchor first gives the lost focus a known place to go. The input losing
     * focus then triggers the widening animation.
     */
    private void releaseSearchFocus() {
        searchFocusAnchor.requestFocus();
        searchInput.clearFocus();
    }

    /**
     * Cancelling the pending debounce keeps an older post from later overwriting the keyword that
     * is set here at once. The scroll back to the top is posted so it runs after the focus and
     * keyboard changes.
     */
    private void submitSearchFromIme() {
        handler.removeCallbacksAndMessages(null);
        historyViewModel.searchKeyword.setValue(searchInput.getText().toString());
        releaseSearchFocus();
        hideIMM();
        cslScroll.post(() -> {
            cslScroll.scrollTo(0, 0);
        });
    }

    /**
     * Clears pending debounced posts so that none fires after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the live field text, which can differ from the debounced keyword for up to 500 ms.
     */
    public String getSearchKeyword() {
        return searchInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(getString(R.string.ah_aic_history_title));
        setContentView(R.layout.ah_aic_activity_collection_layout);
        historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        iniView();
        // The "index" extra is parsed as a tab position, so "2" opens the study tab. A missing,
        // empty or "0" value keeps the first tab.
        typePosition = getIntent().getStringExtra(TYPE_POSITION);
        if (!TextUtils.isEmpty(typePosition) && !typePosition.equals("0")) {
            mViewPager.setCurrentItem(Integer.parseInt(typePosition), false);
        }
    }

    @Override
    public String pageName() {
        return PAGE_NAME;
    }

    @Override
    public String spm() {
        return PAGE_SPM;
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id gives each slot a fixed fragment tag in the
            // FragmentManager.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLE_STRING[position]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each tab change resets the outer scroll to the top and applies the empty flag stored for the
     * new tab.
     */
    @Override
    public void onPageSelected(int position) {
        cslScroll.smoothScrollTo(0, 0);
        cslScroll.setScrollEnabled(!mFragmentEmptyState[position]);
    }

    /**
     * A main-looper handler used only for the keyword debounce, so clearing all of its callbacks
     * with null removes just the pending keyword posts.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The debounce delay, in milliseconds.
     */
    int debounceDelay = 500;
    HistoryViewModel historyViewModel;

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
