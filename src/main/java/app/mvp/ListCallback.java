/*
 * Query callback that feeds each page of results into the list presenter's shared state: it takes
 * the total from the response, adds the page size to the loaded count and appends the rows. It
 * then asks the view, if still present, to redraw the whole list, or to show an error on failure.
 */
package app.mvp;

import app.http.cnki.CnkiQuery;

import com.dramelor.sdk.http.cnki.RspInfo;

import java.util.List;

public class ListCallback implements CnkiQuery.QueryCallback {

    public final ListModelImpl listModel;

    public ListCallback(ListModelImpl listModel) {
        this.listModel = listModel;
    }

    @Override
    public void onResult(RspInfo rspInfo, List data) {
        listModel.presenter.total = rspInfo.Count;
        listModel.presenter.loadedCount += data.size();
        listModel.presenter.list.addAll(data);
        if (listModel.presenter.getView() != null) {
            ((ListView2) listModel.presenter.getView()).showList(listModel.presenter.list, rspInfo.Count);
        }
    }

    @Override
    public void onError(String call) {
        if (listModel.presenter.getView() != null) {
            ((ListView2) listModel.presenter.getView()).showError();
        }
    }
}
