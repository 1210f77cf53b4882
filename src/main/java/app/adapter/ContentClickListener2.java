/*
 * Opens a row's Content on tap by passing the adapter's context and the Content captured at bind
 * time to goToZhWebActivity.
 */
package app.adapter;

import android.view.View;

import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;

public class ContentClickListener2 implements View.OnClickListener {
    public final ContentAdapter2 adapter;
    public final Content content;

    public ContentClickListener2(ContentAdapter2 adapter, Content content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        DramelorSDK.goToZhWebActivity(adapter.mContext, content);
    }
}
