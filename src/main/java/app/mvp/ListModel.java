/*
 * Model contract for loading one page described by an OData query.
 */
package app.mvp;

import com.dramelor.sdk.http.cnki.OdataBean;

public interface ListModel extends BaseModel {
    void loadData(OdataBean queryBuilder);

}
