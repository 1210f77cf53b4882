/*
 * Toggles one subject in the adapter's listselect. A selected subject is removed. An unselected
 * one is added only while fewer than three are chosen; otherwise a toast is shown and the list is
 * left unchanged.
 */
package app.adapter;

import android.view.View;

import com.dramelor.sdk.entry.Buy_Subject_Data;

import common.util.ToastUtil;

public class BuySubjectClickListener implements View.OnClickListener {
    public final BuySubjectAdapter adapter;
    public final Buy_Subject_Data subject;

    public BuySubjectClickListener(BuySubjectAdapter adapter, Buy_Subject_Data subject) {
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
