/*
 * Tap handler for the PDF view. The first tap enters edit state and shows the status-bar popup;
 * later taps do nothing until isEditState is set back to false.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhPdfActivity;
import com.dramelor.sdk.inter.ILoadPdfFileInterface;

// 辅助类：PDF 视图点击监听
public class PdfViewClickListener implements ILoadPdfFileInterface.OnPdfClickListener {
    public final ZhPdfActivity activity;

    public PdfViewClickListener(ZhPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickPdfView() {
        if (!activity.isEditState) {
            activity.isEditState = true;
            activity.showPopwindowStatebar();
        }
    }
}
