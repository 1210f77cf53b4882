/*
 * Refreshes the reader's add-to-shelf and like buttons from the activity's isInBook and isZan
 * flags. It then shows the status-bar popup and sets the status bar to black.
 */
package app.reader.callbacks;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：更新图书操作视图
public class BookActionViewsUpdater implements Runnable {
    public final BaseReaderActivity activity;

    public BookActionViewsUpdater(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.addBookView.setBackground(activity.mContext.getResources().getDrawable(
                activity.isInBook ? R.drawable.zh_addbooked : R.drawable.zh_add_to_book));
        activity.zanView.setBackground(activity.mContext.getResources().getDrawable(
                activity.isZan ? R.drawable.zh_html_zaned : R.drawable.zh_html_zan));

        // Gravity 80 is Gravity.BOTTOM, so the popup is anchored to the bottom of the parent view
        // with no offset.
        activity.popupWindowStatebar.showAtLocation(activity.parent, 80, 0, 0);
        activity.setStatebarColor("#000000");
    }
}
