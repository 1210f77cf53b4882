package app.ui.listener;

import android.os.Handler;
import android.os.Message;

import app.http.StatisticsReporter;

import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.fragment.ZhSearchFragment;

import java.util.Date;

public class SearchHandler extends Handler {
    public final ZhSearchFragment f;

    public SearchHandler(ZhSearchFragment f){
        this.f = f;
    }

    /**
     * Overriding dispatchMessage handles every message the same way, whatever its what, and
     * bypasses handleMessage and posted callbacks.
     */
    @Override
    public void dispatchMessage(Message msg) {

        // Turning the refresh off first restarts the indicator when it is already showing.
        if (f.zhRecyclerView.getSwipeToLoadLayout().isRefreshing()) {
            f.zhRecyclerView.getSwipeToLoadLayout().setRefreshing(false);
        }
        f.zhRecyclerView.getSwipeToLoadLayout().setRefreshing(true);
        f.getPresenter().refresh(ZhSearchFragment.getOdataBean(f));

        // Only searches with at least one field are reported, and only the first field and its
        // value go into the event.
        if (ZhSearchFragment.getOdataBean(f).getWhere().getListSearchField() != null && ZhSearchFragment.getOdataBean(f).getWhere().getListSearchField().size() > 0) {
            Event event = new Event();
            event.setType(8);
            event.setDbtype(ZhSearchFragment.getOdataBean(f).getWhere().getDbFromCode());
            event.setCreateTime(new Date(System.currentTimeMillis()));
            event.setSearchfiled(ZhSearchFragment.getOdataBean(f).getWhere().getListSearchField().get(0).getFiledname());
            event.setSearchvalue(ZhSearchFragment.getOdataBean(f).getWhere().getListSearchField().get(0).getFiledvalue());
            StatisticsReporter.send(event);
        }
    }
}
