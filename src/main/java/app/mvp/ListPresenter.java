package app.mvp;

import com.dramelor.sdk.http.cnki.OdataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through query results ten at a time, keeping every loaded item in list.
 */
public class ListPresenter<T> extends BasePresenter<ListView2, ListModel> {
    public OdataBean queryBean;
    public T entity;
    public int total = 0;
    public int loadedCount = 0;
    public List<T> list = new ArrayList<>();

    @Override
    public ListModel getModel() {
        ListModelImpl result = new ListModelImpl(this);
        return result;
    }

    public void search(OdataBean queryBuilder, T entity) {
        this.entity = entity;
        // As in refresh, the list and counters are cleared so results of an earlier query never
        // mix with the new ones.
        list.clear();
        total = 0;
        loadedCount = 0;
        queryBuilder.start = 0;
        queryBuilder.length = 10;

        this.queryBean = queryBuilder;

        model.loadData(queryBuilder);
    }

    public void refresh(OdataBean queryBuilder) {
        // Cleared before the first page is requested, so stale items and counts never mix with new
        // ones.
        list.clear();
        total = 0;
        loadedCount = 0;

        queryBuilder.start = 0;
        queryBuilder.length = 10;
        queryBean = queryBuilder;

        model.loadData(queryBuilder);
    }

    /**
     * Requests the next page of 10 items, or reports that all items are loaded.
     */
    public void loadMore() {
        // queryBean must have been set by search or refresh before this is called.
        queryBean.length = 10;
        if (loadedCount >= total) {
            getView().showNoMore();
        } else {
            // The next page starts after the items already loaded. For example, 20 loaded of 35
            // gives start 20.
            queryBean.start = loadedCount;
            model.loadData(queryBean);
        }
    }
}
