/*
 * Starts ZhSearchActivity from the home activity whenever the search box is touched; each touch
 * starts a new screen.
 */
package app.reader.sdk.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.activity.ZhSearchActivity;

/**
 * The home search box: opens the search screen.
 */
public class SearchClickListener implements View.OnClickListener {
    public final ZhHomeActivity activity;

    public SearchClickListener(ZhHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ZhSearchActivity.class));
    }
}
