/*
 * Sets activity.isZan and the content's isZan value from the local database. A probe Content with
 * isZan 1 and the current content id is queried: an empty result gives false and 0, and any match
 * gives true and 1.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.entry.Content;

import app.database.DaoHolder;

/**
 * 点赞状态检查任务
 * 按 content_id 与 isZan=1 查询本地记录：无记录则isZan false并content.setIsZan(0)，
 * 否则isZan true并content.setIsZan(1)
 */
public class ZanStateCheckTask implements Runnable {
    public final BaseReaderActivity activity;

    public ZanStateCheckTask(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Content content = new Content();
        content.setIsZan(1);
        content.setContent_id(activity.content.getContent_id());
        if (DaoHolder.getContentDao().query(content).size() == 0) {
            activity.isZan = false;
            activity.content.setIsZan(0);
        } else {
            activity.isZan = true;
            activity.content.setIsZan(1);
        }
    }
}
