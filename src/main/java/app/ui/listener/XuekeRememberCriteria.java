/*
 * Answers true only for the Xueke criterion and false for time, order and Xilie, so only the last
 * Xueke choice is reported as kept between searches. NoRememberCriteria is the same except that it
 * keeps nothing.
 */
package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

public class XuekeRememberCriteria implements Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria{
    public final ZhSearchFragment fragment;

    public XuekeRememberCriteria(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean isRememberLastSearchCriteriaTime() {
        return false;
    }

    @Override
    public boolean isRememberLastSearchCriteriaOrder() {
        return false;
    }

    @Override
    public boolean isRememberLastSearchCriteriaXilie() {
        return false;
    }

    @Override
    public boolean isRememberLastSearchCriteriaXueke() {
        return true;
    }
}
