/*
 * Opens the search result screen when clicked, passing the query bean built by the advanced search
 * activity.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhSearchResultActivity;

public class AdvancedSearchResultClickListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;
    public AdvancedSearchResultClickListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.mContext, ZhSearchResultActivity.class);
        // The bean is fetched at click time, so it reflects the rows and source selected at that
        // moment.
        intent.putExtra("intent_odata", ZhAdvancedSearchActivity.getOdataBean(activity));
        activity.mContext.startActivity(intent);
    }
}
