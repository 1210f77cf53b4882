package app.ui.listener;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.fragment.ZhSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SubjectLoadListener implements OnLoadListener<Buy_Subject_Data> {
    public final ZhSearchFragment f;

    public SubjectLoadListener(ZhSearchFragment f){
        this.f = f;
    }

    @Override
    public void onLoadError(String msg) {
        // On error, the view gets an empty list instead of the old one, while the adapter keeps
        // its previous subjects.
        f.subjects = new ArrayList<>();
        f.seriesTimeView.setSubjectZhList(f.subjects);
    }

    @Override
    public void onLoadSucceed(List<Buy_Subject_Data> list, int totalNum) {
        f.subjects = list;
        // On success, the same list goes to both the view and the adapter.
        f.seriesTimeView.setSubjectZhList(list);
        f.contentAdapter.setBuySubjects(f.subjects);
    }
}
