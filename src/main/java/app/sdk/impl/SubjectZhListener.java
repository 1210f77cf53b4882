/*
 * First step of a two-stage subject load. Once the Subject_Zh list arrives, it issues a second
 * OData query for Subject_Content rows with ys_yb_id greater than 0, at most 300 from offset 0,
 * and lets SubjectContentListener merge them into that list.
 */
package app.sdk.impl;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Subject_Content;
import com.dramelor.sdk.entry.Subject_Zh;

import java.util.List;

public class SubjectZhListener implements OnLoadListener<Subject_Zh> {
    public final OnLoadListener listener;
    public final DramelorApiImpl api;

    public SubjectZhListener(DramelorApiImpl api, OnLoadListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onLoadSucceed(List<Subject_Zh> list, int count) {
        Subject_Content subject_content = new Subject_Content();
        DramelorApiImpl.queryOData(api, subject_content, new SubjectContentListener(this, list), "ys_yb_id Gt 0", "", "", 0, 300);
    }

    @Override
    public void onLoadError(String msg) {
        listener.onLoadError(msg);
    }
}
