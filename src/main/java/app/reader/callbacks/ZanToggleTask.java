/*
 * Flips the zan state of the activity's content. It writes the new isZan value to the local
 * database, posts the matching background task to zanView, and then sends the new flag to
 * addZanToNet.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.entry.Content;

import app.database.DaoHolder;

/**
 * 点赞切换任务
 * 更新本地点赞记录、切换点赞按钮背景并同步到服务器
 */
public class ZanToggleTask implements Runnable {
    public final BaseReaderActivity activity;
    public final View zanView;

    public ZanToggleTask(BaseReaderActivity activity, View zanView) {
        this.activity = activity;
        this.zanView = zanView;
    }

    @Override
    public void run() {
        Content content = null;
        if (activity.isZan) {
            // 取消点赞
            content = new Content();
            // This probe matches the stored row with isZan 1 for this content id.
            // activity.content, now holding isZan 0, is written over that row.
            content.setIsZan(1);
            content.setContent_id(activity.content.getContent_id());

            activity.content.setIsZan(0);
            DaoHolder.getContentDao().update(activity.content, content);
            activity.isZan = false;
            zanView.post(new ZanBackgroundTask(this));
        } else {
            // 点赞
            content = new Content();
            content.setContent_id(activity.content.getContent_id());

            activity.content.setIsZan(1);
            // This probe holds only the content id, so an existing row is updated whatever its
            // isZan value, and a missing row is inserted.
            if (DaoHolder.getContentDao().query(content).size() == 0) {
                DaoHolder.getContentDao().insert(activity.content);
            } else {
                DaoHolder.getContentDao().update(activity.content, content);
            }
            // The flag is set before addZanToNet runs at the end, so in both branches the server
            // receives the new state.
            activity.isZan = true;
            zanView.post(new ZanedBackgroundTask(this));
        }

        // 同步线上服务器状态
        activity.addZanToNet(activity.isZan);
    }
}
