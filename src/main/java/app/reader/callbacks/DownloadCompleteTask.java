/*
 * Runs when a content download finishes. It sets the progress display to 100%, then opens the
 * downloaded content in the PDF viewer or the web viewer and finishes the download screen.
 */
package app.reader.callbacks;

import android.content.Intent;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.activity.ZhPdfActivity;
import com.dramelor.sdk.admin.ZhWebActivity;

// 辅助类：下载完成
public class DownloadCompleteTask implements Runnable {
    public final ContentDownloadListener listener;

    public DownloadCompleteTask(ContentDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.activity.progressBar.setProgress(100);
        listener.holder.activity.tv_pro.setText("100%");

        // Content of type 2 goes to ZhPdfActivity and any other type to ZhWebActivity. Both
        // branches pass the content under the intent_content extra, and finish removes the
        // download screen, so going back skips it.
        if (ZhContentDownLoadActivity.getContent(listener.holder.activity).getType().intValue() == 2) {
            Intent intent = new Intent(listener.holder.activity.mContext, ZhPdfActivity.class);
            intent.putExtra("intent_content", ZhContentDownLoadActivity.getContent(listener.holder.activity));
            listener.holder.activity.startActivity(intent);
            listener.holder.activity.finish();
        } else {
            Intent intent = new Intent(listener.holder.activity.mContext, ZhWebActivity.class);
            intent.putExtra("intent_content", ZhContentDownLoadActivity.getContent(listener.holder.activity));
            listener.holder.activity.startActivity(intent);
            listener.holder.activity.finish();
        }
    }
}
