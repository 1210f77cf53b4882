/*
 * Posted by ZanToggleTask through zanView.post after the zan flag is set, so the switch of the
 * background to zh_html_zaned happens on the view's thread.
 */
package app.reader.callbacks;

import com.dramelor.sdk.R;

/**
 * 点赞后更新图标背景
 * 将点赞按钮背景置为 R.drawable.zh_html_zaned
 */
public class ZanedBackgroundTask implements Runnable {
    public final ZanToggleTask zanToggleTask;

    public ZanedBackgroundTask(ZanToggleTask zanToggleTask) {
        this.zanToggleTask = zanToggleTask;
    }

    @Override
    public void run() {
        zanToggleTask.zanView.setBackground(zanToggleTask.activity.mContext.getResources().getDrawable(R.drawable.zh_html_zaned));
    }
}
