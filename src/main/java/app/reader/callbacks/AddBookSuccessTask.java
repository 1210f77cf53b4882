/*
 * Runs on the UI thread after a book was added to the shelf: shows a confirmation toast and
 * switches the add button to its added-state drawable.
 */
package app.reader.callbacks;

import com.dramelor.sdk.R;

import common.util.ToastUtil;

// 辅助类：添加书籍成功
public class AddBookSuccessTask implements Runnable {
    public final AddBookTask task;

    public AddBookSuccessTask(AddBookTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtil.show(task.activity.mContext, "加入书架成功！");
        task.addBookView.setBackground(task.activity.mContext.getResources().getDrawable(R.drawable.zh_addbooked));
    }
}
