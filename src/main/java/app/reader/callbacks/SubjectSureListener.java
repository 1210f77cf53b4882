/*
 * Applies the subjects confirmed in the subject popup to the site list's Where filter, then
 * updates the filter arrows and reloads the data.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.entry.Site_Subject;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.view.ZhPopWindow_ChooseSiteXueke;

import java.util.List;

// 选择学科 确定按钮
public class SubjectSureListener implements ZhPopWindow_ChooseSiteXueke.OnClickSure {
    public final ZhSiteListActivity activity;

    public SubjectSureListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickSure(List<Site_Subject> subjectList) {
        Where where = activity.where;
        // With no Where object the selection is dropped, but the arrows and data are still
        // refreshed.
        if (where != null) {
            where.setList_site_subject(subjectList);
        }
        ZhSiteListActivity.invokeUpdateFilterArrows(activity);
        ZhSiteListActivity.invokeRefreshData(activity);
    }
}
