/*
 * Toggles one Site_Subject in the adapter's listselect. A selected subject is removed. An
 * unselected one is added only while fewer than three are chosen; otherwise a toast is shown and
 * the list is left unchanged.
 */
package app.adapter;

import android.view.View;

import com.dramelor.sdk.entry.Site_Subject;

import common.util.ToastUtil;

public class SiteSubjectClickListener implements View.OnClickListener {
    public final SiteSubjectAdapter adapter;
    public final Site_Subject subject;

    public SiteSubjectClickListener(SiteSubjectAdapter adapter, Site_Subject subject) {
        this.adapter = adapter;
        this.subject = subject;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.listselect.contains(subject)) {
            if (adapter.listselect.size()<3){
                adapter.listselect.add(subject);
            }else {
                ToastUtil.show(adapter.mContext, "最多只能选择3个");
            }
        } else {
            adapter.listselect.remove(subject);
        }
        // Redraws every row in all three cases, so the tapped chip's colour follows the list.
        adapter.notifyDataSetChanged();
    }
}
