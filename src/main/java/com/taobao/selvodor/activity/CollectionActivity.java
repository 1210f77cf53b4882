/*
 * Collection page with two tabs, saved articles and saved searches, shown in a ViewPager under a
 * custom sliding tab strip. iniView builds both fragments once and stores them in mFragments. The
 * inner adapter serves the fragments by position, and TITLE_STRING supplies the tab labels for the
 * same positions. The click and page-change callbacks are left empty.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.client.uitils.UIUtils;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.view.LlmSlidingTabLayout;
import com.taobao.selvodor.common.CollectionTypeEnum;
import com.taobao.selvodor.fragment.CollectionArticleFragment;
import com.taobao.selvodor.fragment.CollectionSearchFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/collection/record")
public class CollectionActivity extends BaseTrackActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Ordered list the adapter reads from; its order must match TITLE_STRING.
     */
    private List<Fragment> mFragments;

    /**
     * Tab labels by position; getPageTitle indexes this array directly, so it needs one entry for
     * every fragment.
     */
    private static final int[] TITLE_STRING = new int[]{R.string.ah_aic_collection_article,
            R.string.ah_aic_collection_search};

    private ViewPager mViewPager;

    private LlmSlidingTabLayout mSlidingTabLayout;

    private CollectionPageAdapter mCollectionPagerAdapter;
    private CollectionArticleFragment mCollectionArticleFragment;
    private CollectionSearchFragment mCollectionSearchFragment;
    @Override
    public void onClick(View v) {

    }

    @Override
    public String pageName() {
        // Fixed tracking name that replaces the class-based default from BaseTrackActivity.
        return "/BrireTecMall.ali_dr.fav";
    }



    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        showActionBar(getString(R.string.ah_aic_collection_title));
        setContentView(R.layout.ah_aic_activity_collection_layout);
        iniView();
    }

    private void iniView() {
        mCollectionArticleFragment = new CollectionArticleFragment();
        // The search tab is opened in collection mode through the enum's type value.
        mCollectionSearchFragment = new CollectionSearchFragment(CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType(), "");

        mFragments = new ArrayList<>();
        mFragments.add(mCollectionArticleFragment);
        mFragments.add(mCollectionSearchFragment);

        mViewPager = findViewById(R.id.ah_aic_collection_vp);
        // The adapter is set on the pager before setViewPager hands the pager to the tab strip.
        mCollectionPagerAdapter = new CollectionPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mCollectionPagerAdapter);
        mSlidingTabLayout = findViewById(R.id.ah_aic_collection_tab);
        mSlidingTabLayout.setCustomTabView(R.layout.ah_aic_collection_tab_layout, R.id.ah_aic_collection_article_tab_text);
        mSlidingTabLayout.setSelectedAndNormalColors(getResources().getColor(R.color.selected_text_color),
                getResources().getColor(R.color.default_text_color));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.token_bg));
        mSlidingTabLayout.setUseBold(true);
        mSlidingTabLayout.setIndicatorColor(getResources().getColor(R.color.colorLight), getResources().getColor(R.color.colorPrimary));
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.selvodor_transparent));
        mSlidingTabLayout.setUnselectTextSizeDP(15);
        mSlidingTabLayout.setSelectTextSizeDP(18);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The indicator height is passed as a raw number, while the radius and side padding below
        // are converted from dp to pixels for the screen density.
        mSlidingTabLayout.setSelectedIndicatorHeight(12);
        mSlidingTabLayout.setIndicatorRadius(UIUtils.dip2px(getActivity(), 6.0F));
        mSlidingTabLayout.setSelectedIndicatorPaddingOneSide(UIUtils.dip2px(getActivity(), 19.0F));

        // The listener is registered through the tab strip; all three callbacks here are empty.
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setBottomBorderColor(getResources().getColor(R.color.selvodor_transparent));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class CollectionPageAdapter extends FragmentPagerAdapter {

        public CollectionPageAdapter(FragmentManager fm) {
            // With this behavior, only the fragment of the visible tab reaches the resumed state;
            // the other one stays started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Returns 0 before iniView has built the list.
            return mFragments == null ? 0 : mFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, which FragmentPagerAdapter uses to find a
            // fragment it has already added instead of calling getItem again.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLE_STRING[position]);
        }
    }
}
