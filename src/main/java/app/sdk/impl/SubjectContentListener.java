/*
 * Second step of the subject lookup started by SubjectZhListener. It receives the Subject_Content
 * rows and gives each Subject_Zh in the held list a fresh list of the contents whose ys_yb_id
 * equals its yb_id. It then hands the filled list to the original listener.
 */
package app.sdk.impl;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Subject_Content;
import com.dramelor.sdk.entry.Subject_Zh;

import java.util.ArrayList;
import java.util.List;

public class SubjectContentListener implements OnLoadListener<Subject_Content> {
    public final SubjectZhListener subjectZhListener;
    public final List<Subject_Zh> list;

    public SubjectContentListener(SubjectZhListener subjectZhListener, List<Subject_Zh> list) {
        this.subjectZhListener = subjectZhListener;
        this.list = list;
    }

    @Override
    public void onLoadSucceed(List<Subject_Content> list, int count) {
        for (Subject_Zh subject_zh : this.list) {
            // A new list is set on every subject, even when nothing matches, replacing whatever
            // list it held before.
            ArrayList<Subject_Content> sub = new ArrayList<>();
            subject_zh.setList(sub);
            for (Subject_Content content : list) {
                if (content.getYs_yb_id().equals(subject_zh.getYb_id())) {
                    if (sub.size() > 0) {
                        // After the first match, a further content is kept only if its
                        // ys_subject_code does not contain the first kept entry's code. For
                        // example, with first code A1, a later A12 is skipped but B3 is kept.
                        if (!content.getYs_subject_code().contains(sub.get(0).getYs_subject_code())) {
                            sub.add(content);
                        }
                    } else {
                        sub.add(content);
                    }
                }
            }
        }

        if (subjectZhListener.listener != null) {
            subjectZhListener.listener.onLoadSucceed(this.list, count);
        }
    }

    @Override
    public void onLoadError(String msg) {
        if (subjectZhListener.listener != null) {
            subjectZhListener.listener.onLoadError(msg);
        }
    }
}
