/*
 * Scroll listener that pins list items into a sticky header layout once they scroll up to its
 * threshold, and puts them back when they scroll down past it again. On each scroll it checks
 * every adapter position that the sticky checker flags. For each one it finds the item's host view
 * group, which is the 'stickyParent' widget when present, and compares the item's top with the
 * threshold. Pinning moves the host's children into the header layout under a key made from the
 * host's hash code, and writes the threshold into the host's tag. Unpinning uses that same key and
 * tag to move the child back. setStickyLayout must be called first, or scrolling does nothing.
 */
package com.briretec.ahdxcontainer.view.sticky;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.dinamicX.AhDxManagerInternal;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.log.DXLog;

public class AHRecyclerStickyHeaderHandler extends RecyclerView.OnScrollListener {
    private static final String TAG = "StickyHandler";
    private static final String STICKY_Y = "stickyY";

    private AHStickyHeaderLayout mStickyLayout;
    /**
     * When not set through setItemStickyChecker, this is taken from the adapter on the first
     * scroll and then kept.
     */
    private IRecyclerItemStickyChecker mItemStickyChecker;

    public AHRecyclerStickyHeaderHandler() {

    }

    /**
     * 获取stickTag中的固钉顶部高度
     * @param stickTag
     * @return 固钉顶部高度，无效时为-1
     */
    private int getStickyYFromTag(String stickTag) {
        // Reads the number after '=' in a tag such as 'stickyY=120', giving 120. A tag without '='
        // or with a non-numeric value leaves -1, because the exception is swallowed.
        int stickyY = -1;
        if (!TextUtils.isEmpty(stickTag) && stickTag.contains(STICKY_Y)){
            String[] split = stickTag.split("=");
            try {
                stickyY = Integer.parseInt(split[1]);
            }catch (Exception e){
            }
        }
        return stickyY;
    }

    private boolean hasStickyTag(View view){
        boolean result = false;
        if (view == null){
            return result;
        }
        Object tag = view.getTag();
        String stickTag;
        if (tag instanceof String){
            stickTag = (String) tag;
            // The tag written when an item is pinned starts with this prefix, so true marks a host
            // whose child is currently held by the header layout.
            result = stickTag != null && stickTag.startsWith(STICKY_Y);
        }
        return result;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        try {
            if (mStickyLayout == null){
                return;
            }
            if (mItemStickyChecker == null){
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (!(adapter instanceof IRecyclerItemStickyChecker)){
                    DXLog.e(TAG,"!(adapter instanceof IRecyclerItemStickyChecker) ");
                    return;
                }
                mItemStickyChecker = (IRecyclerItemStickyChecker) adapter;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Positions whose views are not laid out give a null view and are dropped by the
            // ViewGroup check below.
            for (int i = 0; i < layoutManager.getItemCount(); i++) {
                boolean shouldSticky = mItemStickyChecker.shouldSticky(i);
                if (!shouldSticky) continue;
                View itemView = layoutManager.findViewByPosition(i);
                if (!(itemView instanceof ViewGroup)) {
                    DXLog.e(TAG,"!(itemView instanceof ViewGroup)");
                    continue;
                }

                ViewGroup viewGroup = (ViewGroup) itemView;
                if (viewGroup.getChildCount() <= 0){
                    DXLog.e(TAG,"viewGroup.getChildCount() <= 0");
                    continue;
                }
                // 找到stickyParent宿主view
                View stickParent = viewGroup.getChildAt(0);
                // The item's first child may be a DXRootView; the stickyParent search then runs
                // inside it, and if nothing is found the root itself becomes the host.
                if (stickParent instanceof DXRootView){
                    viewGroup = (ViewGroup) stickParent;
                }
                View findHostView = AHDxWidgetUtils.findHostViewByUserId(viewGroup,"stickyParent");
                if (findHostView instanceof ViewGroup){
                    viewGroup = (ViewGroup) findHostView;
                }
                Object hostTag = viewGroup.getTag();
                // The default threshold is the header's bottom. A stickyY stored on the host by an
                // earlier pin replaces it, so unpinning compares against the value that was used
                // when pinning. For example, with the header bottom at 180 and a tag
                // 'stickyY=180', the item stays pinned until its top goes below 180.
                int stickyTo  = mStickyLayout.getBottom();

                if (hostTag instanceof String){
                    int stickyY = getStickyYFromTag((String) hostTag);
                    if (stickyY >=0 ){
                        stickyTo = stickyY;
                    }
                }

                if (itemView.getTop() <= stickyTo){ // 判断是否该固钉
                    if (viewGroup.getChildCount() > 0){
                        for (int childCount = 0 ; childCount < viewGroup.getChildCount(); childCount++){
                            View childViewGroup = viewGroup.getChildAt(childCount);
                            if (childViewGroup instanceof ViewGroup){
                                // Empty child groups are left in place; every other child, views
                                // that are not groups included, is moved to the header.
                                if (((ViewGroup) childViewGroup).getChildCount() <= 0){
                                    DXLog.e(TAG,"childViewGroup.getChildCount() <= 0");
                                    continue;
                                }
                            }
                            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                            // The host keeps the moved child's measured height, so the list does
                            // not collapse while the child is gone.
                            layoutParams.height =  childViewGroup.getMeasuredHeight();

                            viewGroup.removeView(childViewGroup);
                            // Removing a child shifts the later ones down one index, so the
                            // counter steps back and the next child is read at the same index.
                            childCount--;

                            viewGroup.setTag(STICKY_Y+"="+stickyTo); // 将stickyTag保存给wrapper view
                            mStickyLayout.addStickyView(childViewGroup,String.valueOf(viewGroup.hashCode()));
                        }
                        // At most one item is pinned per scroll callback; any further flagged
                        // positions wait for the next callback.
                        return;
                    }
                } else { // 判断是不是需要移除当前固钉
                    if (hasStickyTag(viewGroup)){
                        // Uses the same hash-code key as pinning, so the child is found only when
                        // this is the same host view instance.
                        View removeStickChild = mStickyLayout.removeStickyView(String.valueOf(viewGroup.hashCode()));
                        if (removeStickChild != null){
                            removeStickChild.setVisibility(View.VISIBLE);

                            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                            layoutParams.height =  removeStickChild.getMeasuredHeight();

                            viewGroup.addView(removeStickChild);
                        }
                    }
                }
            }
        }catch (Exception e){
            DXLog.e(TAG,"onScrolled: " + e.getMessage());
            e.printStackTrace();
            // When the manager reports debug mode, the exception is rethrown after logging;
            // otherwise it is swallowed.
            if (AhDxManagerInternal.getInstance().isDebug()){
                throw e;
            }
        }
    }

    public void setItemStickyChecker(IRecyclerItemStickyChecker itemStickyChecker) {
        this.mItemStickyChecker = itemStickyChecker;
    }


    public void setStickyLayout(AHStickyHeaderLayout stickyLayout) {
        this.mStickyLayout = stickyLayout;
    }
}
