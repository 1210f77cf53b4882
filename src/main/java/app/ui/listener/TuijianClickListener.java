/*
 * Reloads the fragment's ranking list each time the attached view is clicked.
 */
package app.ui.listener;

import android.view.View;

import com.dramelor.sdk.fragment.ZhTuijianFragment;

public class TuijianClickListener implements View.OnClickListener{
    public final ZhTuijianFragment fragment;

    public TuijianClickListener(ZhTuijianFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadRankingList();
    }
}
