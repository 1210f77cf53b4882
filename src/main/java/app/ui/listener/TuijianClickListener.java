package app.ui.listener;

import android.view.View;

import com.dramelor.sdk.fragment.ZhTuijianFragment;

public class TuijianClickListener implements View.OnClickListener{
    public final ZhTuijianFragment f;

    public TuijianClickListener(ZhTuijianFragment f){
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        // Any click reloads the ranking list.
        f.loadRankingList();
    }
}
