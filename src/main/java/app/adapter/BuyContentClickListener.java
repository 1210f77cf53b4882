/*
 * Opens a row's Content when its item is tapped: onClick passes the adapter's context and the
 * Content captured at bind time to goToZhWebActivity.
 */
package app.adapter;

import android.view.View;

import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;

public class BuyContentClickListener implements View.OnClickListener {
    public final BuyContentAdapter adapter;
    public final Content content;

    public BuyContentClickListener(BuyContentAdapter adapter, Content content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        DramelorSDK.goToZhWebActivity(adapter.mContext, content);
    }
}
