/*
 * Closes the reader's in-page search: clears the web view's find highlights, empties and unfocuses
 * the input, and swaps the search bar back for the hint layout.
 */
package app.reader.callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：清空搜索内容
public class SearchClearClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;
    public final EditText searchInput;
    public final LinearLayout searchBarLayout;
    public final LinearLayout searchHintLayout;

    public SearchClearClickListener(BaseReaderActivity activity, EditText searchInput,
                                     LinearLayout searchBarLayout, LinearLayout searchHintLayout) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.searchBarLayout = searchBarLayout;
        this.searchHintLayout = searchHintLayout;
    }

    @Override
    public void onClick(View view) {
        activity.webView.clearFind();
        searchInput.clearFocus();
        searchInput.setText("");
        // Hiding the bar and showing the hint layout happen together, so exactly one of the two is
        // visible after a clear.
        searchBarLayout.setVisibility(View.GONE);
        searchHintLayout.setVisibility(View.VISIBLE);
    }
}
