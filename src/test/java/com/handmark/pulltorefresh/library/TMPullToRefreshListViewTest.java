/*
 * Drives the list with synthetic touch events and direct load-more calls under Robolectric, then
 * checks the listeners and the visible state. The first test drags the list far down and checks
 * that one refresh fires and the header text changes. It then ends the refresh and drags a short
 * way, checking that no second refresh fires. The second test puts the load-more footer into its
 * failed state and checks that one tap reloads once.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briretec.client.uicore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pull-to-refresh list the app's list pages use: pull down to refresh, tap the footer to load more after a failure. */
@RunWith(RobolectricTestRunner.class)
public class TMPullToRefreshListViewTest {

    /**
     * Builds one event at x = 100 with the given y and dispatches it. The event comes from the
     * shared pool, so it is recycled once the view has handled it.
     */
    private static void touch(TMPullToRefreshListView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TMPullToRefreshListView list = new TMPullToRefreshListView(activity);
        activity.setContentView(list);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("问答一", "问答二", "问答三")));
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        List<PullToRefreshBase> refreshed = new ArrayList<>();
        // Each refresh adds the view it reports, so the list's size is the number of refreshes.
        list.setOnRefreshListener(refreshed::add);
        // Gives the list its size before any touches, so the drag acts on a laid-out view.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        // Presses at y = 10, moves to 60 and then to 500, and releases there: a drag of 490 pixels
        // down.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 60);
        touch(list, MotionEvent.ACTION_MOVE, 500);
        touch(list, MotionEvent.ACTION_UP, 500);

        assertEquals(1, refreshed.size());
        assertTrue(list.isRefreshing());
        assertEquals("运动塑造全新自我", ((TextView) list.findViewById(R.id.tm_change_suit_pull_to_refresh_text)).getText().toString());
        list.onRefreshComplete();
        assertEquals(PullToRefreshBase.State.RESET, list.getState());

        // A 20-pixel drag (10 to 30) after the reset must leave the count at one.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 30);
        touch(list, MotionEvent.ACTION_UP, 30);
        assertEquals(1, refreshed.size());
    }

    @Test
    public void failedLoadMoreShowsAFooterThatLoadsAgainWhenTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TMPullToRefreshListView list = new TMPullToRefreshListView(activity);
        activity.setContentView(list);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("文献一", "文献二")));
        // The counter is a one-element array so the lambda can change it.
        int[] loads = new int[1];
        list.getRefreshableView().enableAutoLoadMore(activity, () -> loads[0]++);
        // A success that reports more data, then a failure, leaves the footer in its failed,
        // tap-to-retry state.
        list.getRefreshableView().loadMoreOnSuccessWithMore();
        list.getRefreshableView().loadMoreOnFail();

        list.getRefreshableView().getLoadMoreFooterView().findViewById(R.id.list_getmore_foot).performClick();
        assertEquals(1, loads[0]);
    }
}
