/*
 * Records which article row was swiped open and refreshes the whole list. ContentAdapter's binding
 * then closes every other row. Closing and sliding need no action.
 */
package app.adapter;

import com.dramelor.sdk.adapter.swipe.SwipeRevealLayout;

/*
@see app.adapter.SwipeStateListener
参数-pos
描述: 记录打开的条目位置并刷新列表
*/
public class SwipeStateListener implements SwipeRevealLayout.SwipeListener {
    private final ContentAdapter adapter;
    private final int position;

    public SwipeStateListener(ContentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        adapter.focusedPosition = position;
        // A full refresh is needed because any row may be the one that was open before, and
        // rebinding is what closes it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClosed(SwipeRevealLayout view) {

    }

    @Override
    public void onSlide(SwipeRevealLayout view, float slideOffset) {

    }
}
