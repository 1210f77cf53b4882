/*
 * Holds four load-more hint strings and LoadMoreView, which wraps a footer container and an inner
 * footer, both found by id inside a given view. Views can be added at the top or bottom of the
 * container or removed from it, and each of these does nothing when the container id was not
 * found. innerFooter has no such check, so setInnerFooterVisiblility needs the inner footer to
 * exist in the view.
 */
package com.tmall.wireless.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briretec.client.uicore.R;

public class TMLoadMoreHelper {

	public static final String LoadMoreHint_Finish = "\u6ca1\u6709\u66f4\u591a\u5185\u5bb9\u4e86";
	public static final String LoadMoreHint_ClickGetMore = "\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a";
	public static final String LoadMoreHint_Loading = "\u6b63\u5728\u52a0\u8f7d";
	public static final String LoadMoreHint_Loadmore_fail = "\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d";
	
	public static class LoadMoreView{
		private LinearLayout footer;
		public View innerFooter;
		
		public LoadMoreView(View foot){
			footer = (LinearLayout) foot.findViewById(R.id.list_getmore_parent);
			innerFooter = foot.findViewById(R.id.list_getmore_foot);
		}
		
		public void addTopView(View v){
			ViewGroup footer = this.footer;
			if(footer != null){
				// Index 0 puts v ahead of every existing child.
				footer.addView(v, 0);
			}
		}
		
		public void addBottmoView(View v){
			ViewGroup footer = this.footer;
			if(footer != null){
				footer.addView(v);
			}
		}
		
		public void removeView(View v){
			ViewGroup footer = this.footer;
			if(footer != null){
				footer.removeView(v);
			}
		}
		
		public void setInnerFooterVisiblility(int visiblility){
			innerFooter.setVisibility(visiblility);
		}
	}

	
	
	
}
