/*
 * Reruns the fragment's search for every message. Because it overrides dispatchMessage rather than
 * handleMessage, a message's what and any callback are ignored. It restarts the refresh indicator
 * and asks the presenter to refresh with the current query bean. Then, only if at least one search
 * field is set, it reports an event of type 8 with the database code, the current time and the
 * first field's name and value.
 */
package app.ui.listener;

import android.os.Handler;
import android.os.Message;

import app.http.StatisticsReporter;

import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.fragment.ZhSearchFragment;

import java.util.Date;

public class SearchHandler extends Handler {
    public final ZhSearchFragment fragment;

    public SearchHandler(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void dispatchMessage(Message msg) {

        // Clearing an active refresh first means the indicator is switched off and on again rather
        // than left as it is.
        if (fragment.zhRecyclerView.getSwipeToLoadLayout().isRefreshing()) {
            fragment.zhRecyclerView.getSwipeToLoadLayout().setRefreshing(false);
        }
        fragment.zhRecyclerView.getSwipeToLoadLayout().setRefreshing(true);
        fragment.getPresenter().refresh(ZhSearchFragment.getOdataBean(fragment));

        if (ZhSearchFragment.getOdataBean(fragment).getWhere().getListSearchField() != null && ZhSearchFragment.getOdataBean(fragment).getWhere().getListSearchField().size() > 0) {
            Event event = new Event();
            event.setType(8);
            event.setDbtype(ZhSearchFragment.getOdataBean(fragment).getWhere().getDbFromCode());
            event.setCreateTime(new Date(System.currentTimeMillis()));
            event.setSearchfiled(ZhSearchFragment.getOdataBean(fragment).getWhere().getListSearchField().get(0).getFiledname());
            event.setSearchvalue(ZhSearchFragment.getOdataBean(fragment).getWhere().getListSearchField().get(0).getFiledvalue());
            StatisticsReporter.send(event);
        }
    }
}
