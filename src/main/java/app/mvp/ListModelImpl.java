/*
 * Issues list queries for a presenter, first cancelling any request still pending under the shared
 * search tag so only the newest query delivers rows, parsed as the runtime class of the
 * presenter's entity.
 */
package app.mvp;

import app.http.cnki.CnkiQuery;

import com.lzy.okgo.OkGo;
import com.dramelor.sdk.http.cnki.OdataBean;

public class ListModelImpl implements ListModel {

    public final ListPresenter presenter;

    public ListModelImpl(ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadData(OdataBean queryBuilder) {
        Class clazz = this.presenter.entity.getClass();

        OkGo.getInstance().cancelTag("SEARCH_TAG");
        CnkiQuery.query(new ListCallback(this), queryBuilder, clazz, "SEARCH_TAG");
    }
}
