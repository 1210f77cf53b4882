/*
 * Supplies ViewPager pages that each inflate the given layout, load one URL from the array into a
 * zoomable PhotoView and hide the progress bar once the image arrives. setPicUrls must be called
 * before the pager asks for pages. With no array the count is zero, and instantiateItem returns a
 * bare inflated view without attaching it. Image views of attached pages are kept in the shared
 * images map keyed by array index, and destroyItem removes them again. A tap on a page goes to the
 * registered ImageClickListener, or otherwise closes a hosting JKGalleryActivity.
 */
package com.taobao.ecoupon.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briretec.client.album.R;
import com.taobao.ecoupon.view.JKSavePictureDialog;
import com.taobao.ecoupon.view.photoview.PhotoView;
import com.taobao.ecoupon.view.photoview.PhotoViewAttacher;
import com.tmall.wireless.ui.widget.TMImageView;

/**
 * 多图切换展示，左右滑动切换
 *
 */
public class JKGalleryPageViewAdapter extends PagerAdapter {
    private int resId;
    private String[] picUrls;
    private LayoutInflater inflater;
    private JKSavePictureDialog.SavePictureListener mListener;

    /**
     * Maps array index to the image view of an attached page; it is filled in bindView, pruned in
     * destroyItem and handed out through getImages.
     */
    public SparseArray<ImageView> images = new SparseArray<ImageView>();
    private JKSavePictureDialog mDialog;
    private Activity mActivity;

    public JKGalleryPageViewAdapter(@NonNull Activity activity, int layoutId, JKSavePictureDialog.SavePictureListener listener) {
        mActivity = activity;
        resId = layoutId;
        inflater = LayoutInflater.from(mActivity);
        mListener = listener;
        initDialog();
    }

    /**
     * Creates the save-picture dialog once per adapter; a null listener leaves the dialog's own
     * listener untouched.
     */
    private void initDialog() {
        mDialog = new JKSavePictureDialog(mActivity);
        if (mListener != null) {
            mDialog.setmListener(mListener);
        }
    }

    public void setPicUrls(String[] urls) {
        picUrls = urls;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages, so the pager shows nothing until setPicUrls supplies
        // URLs.
        return picUrls == null ? 0 : picUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so identity comparison matches
        // a page to its key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // The map is keyed by index, not by view, so the entry is found by value. A miss returns
        // -1 and is skipped, as for a page built while picUrls was null.
        int index = images.indexOfValue((ImageView) ((View) object).findViewById(R.id.ah_gallery_adapter_common_image));
        if (index >= 0) {
            images.removeAt(index);
        }
    }

    /**
     * 返回当前要显示的View的ImageView实例，便于缓存做数据同步
     */
    public SparseArray<ImageView> getImages() {
        return images;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Inflated without a parent; the view is added to the pager only after it has been bound.
        final View view = inflater.inflate(resId, null);
        if (picUrls == null) {
            return view;
        }
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (PhotoView) view.findViewById(R.id.ah_gallery_adapter_common_image);
        viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.ah_gallery_adapter_loading_view);
        bindView(position, viewHolder);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        //notitfyDateSetChanged会自动调用此方法
        //返回对应的position，则页面不进行变化
        //返回POSITION_NONE，则页面会进行变化
        //实现该方法，才能删除掉指定位置的图片
        return POSITION_NONE;
    }

    public class ViewHolder {
        PhotoView imageView;
        ProgressBar mProgressBar;

        private ViewHolder() {
        }
    }

    private void bindView(final int position, final ViewHolder viewHolder) {
        // The modulo keeps the index inside the array even when position is larger, e.g. position
        // 5 with 3 URLs binds URL index 2.
        final int mPos = position % picUrls.length;
        viewHolder.imageView.setImageUrl(picUrls[mPos]);
        viewHolder.imageView.disableBorrowBitmap(true);
        viewHolder.imageView.disableDefaultPlaceHold(true);
        viewHolder.imageView.setSuccListener(new TMImageView.LoadSuccListener() {
            @Override
            public void onSuccess(ImageView view, String url, Drawable drawable, boolean isImmediate) {
                // The spinner is hidden only in the success listener, and update() lets the
                // PhotoView refresh its zoom state for the new drawable.
                viewHolder.mProgressBar.setVisibility(View.GONE);
                if (view instanceof PhotoView) {
                    ((PhotoView) view).update();
                }
            }
        });

        // Keyed by the wrapped index, so a later page with the same index replaces the earlier
        // entry.
        images.put(mPos, viewHolder.imageView);
        viewHolder.imageView.setmCanScale(true);
        viewHolder.imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (mImageClickListener != null) {
                    // Passes the raw pager position, not the wrapped index mPos.
                    mImageClickListener.onImageCLick(position);
                } else if (mActivity instanceof JKGalleryActivity) {
                    ((JKGalleryActivity) mActivity).exit();
                }
            }
        });
    }

    /**
     * Receives taps on a page image; when it is set, it takes the place of the default exit of
     * JKGalleryActivity.
     */
    public interface ImageClickListener {
        void onImageCLick(int position);
    }

    private ImageClickListener mImageClickListener;

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.mImageClickListener = imageClickListener;
    }
}
