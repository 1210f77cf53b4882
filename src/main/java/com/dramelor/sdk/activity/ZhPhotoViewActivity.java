/*
 * Full-screen image pager. onCreate sets the layout, then initView reads the image list, the
 * current image name and the content id from the intent extras. PhotoPagerAdapter decodes each
 * page from a file in that content's directory, named by the entry's imgurl. The pager opens at
 * the entry whose imgurl equals curImageUrl and shows "position/total" with that entry's title.
 * Back, fullscreen, touch, page-change and tap behaviour is handed to callback classes bound to
 * this activity or its adapter.
 */
package com.dramelor.sdk.activity;

import app.reader.callbacks.PhotoPageChangeListener;
import app.reader.callbacks.PhotoViewCloseListener;
import app.reader.callbacks.PhotoViewFinishClickListener;
import app.reader.callbacks.PhotoViewTouchListener;
import app.reader.callbacks.PhotoViewToggleListener;
import app.util.ContentUtils;
import app.reader.sdk.util.StatusBarUtil;
import app.photoview.PhotoView;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Medias;
import com.dramelor.sdk.photoview.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：图片预览
 *  list 图片数据  curImageUrl  当前的图片地址
 */
public class ZhPhotoViewActivity extends FragmentActivity {


	public TextView tv_title;
	public TextView tv_msg;

	public HackyViewPager viewPager;
  public List<Medias> list=new ArrayList<>();
  public String curImageUrl;

  public boolean isFullscreen = true;
  public View mytoorbar;

	public String contentId;

	public void initView() {

		setStatebarColor("#000000");

		// Extra keys are "imageUrls", "curImageUrl" and "intent_content_id". list becomes null
		// when the first extra is absent.
		list = (List<Medias>) getIntent().getSerializableExtra("imageUrls");
    curImageUrl = getIntent().getStringExtra("curImageUrl");
    contentId = getIntent().getStringExtra("intent_content_id");


		viewPager =  (HackyViewPager) findViewById(R.id.viewpager);

      findViewById(R.id.html_back).setOnClickListener(new PhotoViewFinishClickListener(this));
      mytoorbar = findViewById(R.id.mytoorbar);

      tv_title = (TextView)  findViewById(R.id.tv_title);
      findViewById(R.id.gofullsrc).setOnClickListener(new PhotoViewCloseListener(this));

    viewPager.setOnTouchListener(new PhotoViewTouchListener(this));

    viewPager.addOnPageChangeListener(new PhotoPageChangeListener(this));

      tv_msg = (TextView)  findViewById(R.id.msg);

      PhotoPagerAdapter adapter=new PhotoPagerAdapter();
      // Returns before setAdapter when there are no images or no current name, leaving the pager
      // empty and the title and message unset.
      if(list==null||list.size()<=0|| TextUtils.isEmpty(curImageUrl)){
        return;
      }
      viewPager.setAdapter(adapter);
      // Linear search, where the first match wins. For example, a match at index 2 of 5 selects
      // page 2 and sets the title to "3/5". With no match the pager stays on page 0 and the title
      // and message stay unset.
      for(int i = 0 ;i<list.size();i++){
        if(curImageUrl.equals(list.get(i).getImgurl())){
          viewPager.setCurrentItem(i);
          tv_title.setText(((i+1)+"/"+list.size()));
          tv_msg.setText(list.get(i).getTitle());
          return;
        }
      }



	}

  public void initData() {
  }




	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_activity_photoview);
		initView();
		initData();
	}

	public class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Exposes the outer activity to PhotoViewToggleListener, which receives the adapter rather
		 * than the activity.
		 */
		public final ZhPhotoViewActivity activity = ZhPhotoViewActivity.this;

		@Override
		public int getCount() {
			// Reads the outer list on every call, so it reflects whatever list currently refers
			// to.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView=new PhotoView(container.getContext());
			photoView.setOnClickListener(new PhotoViewToggleListener(this));
			// Path is getContentDir(contentId) + "/" + imgurl. Each page is decoded at full size
			// when instantiated. BitmapFactory.decodeFile returns null when the file cannot be
			// decoded, leaving the PhotoView blank.
			photoView.setImageBitmap(BitmapFactory.decodeFile(new File(ContentUtils.getContentDir(contentId)+"/"+list.get(position).getImgurl()).getAbsolutePath()));
			container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added and returned as the key.
			container.removeView((View) object);
		}
	}

  /**
   * Color.parseColor throws IllegalArgumentException for a string that is not a valid color.
   */
  public final void setStatebarColor(String color) {
    StatusBarUtil.setStatusBarColor(this, Color.parseColor(color));
  }

}
