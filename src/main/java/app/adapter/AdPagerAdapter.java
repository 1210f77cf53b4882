/*
 * Supplies one full-size ImageView page per advertisement to a ViewPager and loads each image from
 * its download URL through the shared ImageLoader with the options below. Each page gets a
 * VisitSiteClickListener bound to its position, and that listener reads mContext and list back
 * from this adapter, so both fields must stay set while pages can be tapped. Replacing the list
 * through setList calls notifyDataSetChanged, and the pager then asks getCount again.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.image.core.ImageLoader;
import app.image.core.ImageOptions;
import app.image.display.BaseDisplayer;

import common.util.DensityUtil;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.entry.Advertisement;

import java.util.List;

/**
 * 广告轮播的PagerAdapter
 */
public class AdPagerAdapter extends PagerAdapter {
    public Context mContext;
    public List<Advertisement> list;

    /**
     * Built once per adapter and shared by every page; zh_defort is both the loading and the failure image.
     */
    public ImageOptions imageOptions = new ImageOptions.Builder()
            .cacheInMemory(true)
            .displayer(new BaseDisplayer(DensityUtil.dpToPx(DramelorManager.getContext(), 5.0F)))
            .showImageOnLoading(R.drawable.zh_defort)//加载图
            .showImageOnFail(R.drawable.zh_defort)
            .build();

    public AdPagerAdapter(List<Advertisement> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing, so the adapter can be built before any
        // data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is the ImageView itself, so a plain identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // position indexes list directly, so list must hold at least getCount() entries at the
        // moment the pager builds this page.
        ImageLoader.getInstance().display(list.get(position).getMdownloadurl(), imageView, imageOptions);
        imageView.setOnClickListener(new VisitSiteClickListener(this, position));
        container.addView(imageView);
        return imageView;
    }


    public void setList(List<Advertisement> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
