/*
 * Click handler for a plain content row on the home list. It opens ZhContentDownLoadActivity with
 * the bound Content under the "intent_content" extra, building and starting the intent from the
 * home adapter's context.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.entry.Content;

public class ContentClickListener implements View.OnClickListener {

    public final HomeAdapter adapter;
    public final Content content;

    public ContentClickListener(HomeAdapter adapter, Content content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(HomeAdapter.getContext(adapter), ZhContentDownLoadActivity.class);
        intent.putExtra("intent_content", content);
        HomeAdapter.getContext(adapter).startActivity(intent);
    }
}
