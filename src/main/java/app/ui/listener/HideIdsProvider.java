/*
 * Supplies the ids Zh_subject_Seies_Time_View should hide, always framelayout_time and
 * viewlayout_time, as a new array on each call.
 */
package app.ui.listener;

import com.dramelor.sdk.R;
import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

public class HideIdsProvider implements Zh_subject_Seies_Time_View.GetViewIds{
    public final ZhSearchFragment fragment;

    public HideIdsProvider(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public int[] getHideIds() {
        return new int[]{R.id.framelayout_time, R.id.viewlayout_time};
    }
}
