/*
 * Posted by AddBookTask when the book is already on the shelf; runs on the UI thread and only
 * shows a toast saying so.
 */
package app.reader.callbacks;

import common.util.ToastUtil;

// 辅助类：已经在书架中
public class AlreadyInBookshelfTask implements Runnable {
    public final AddBookTask task;

    public AlreadyInBookshelfTask(AddBookTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtil.show(task.activity.mContext, "已经在书架了！");
    }
}
