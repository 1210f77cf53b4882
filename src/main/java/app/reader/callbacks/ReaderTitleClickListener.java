/*
 * Scrolls the reader's web view to the id picked in the title popup by passing it to moveToId.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.view.ZhPopWindow_title;

public class ReaderTitleClickListener implements ZhPopWindow_title.OnClickIdListen {
    public final BaseReaderActivity activity;

    public ReaderTitleClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickId(String s) {
        activity.webView.moveToId(s);
    }
}
