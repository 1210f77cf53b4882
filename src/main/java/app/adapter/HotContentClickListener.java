/*
 * Opens ZhContentDownLoadActivity for the clicked hot-content row. It passes the row's Content as
 * the "intent_content" extra and starts from the adapter's context, using the same extra key as
 * the home screen listeners.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.entry.Content;

public class HotContentClickListener implements View.OnClickListener {

    public final HotContentAdapter adapter;
    public final Content content;

    public HotContentClickListener(HotContentAdapter adapter, Content content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.mContext, ZhContentDownLoadActivity.class);
        intent.putExtra("intent_content", content);
        adapter.mContext.startActivity(intent);
    }
}
