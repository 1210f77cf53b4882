/*
 * Stores the loaded subjects on the fragment and passes them to the series/time view; on error the
 * fragment gets a new empty list, so the view shows no subjects. Only a successful load also hands
 * the list to the content adapter, so after an error the adapter keeps its earlier subjects.
 */
package app.ui.listener;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.fragment.ZhSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SubjectLoadListener implements OnLoadListener<Buy_Subject_Data> {
    public final ZhSearchFragment fragment;

    public SubjectLoadListener(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoadError(String msg) {
        fragment.subjects = new ArrayList<>();
        fragment.seriesTimeView.setSubjectZhList(fragment.subjects);
    }

    @Override
    public void onLoadSucceed(List<Buy_Subject_Data> list, int totalNum) {
        fragment.subjects = list;
        fragment.seriesTimeView.setSubjectZhList(list);
        fragment.contentAdapter.setBuySubjects(fragment.subjects);
    }
}
