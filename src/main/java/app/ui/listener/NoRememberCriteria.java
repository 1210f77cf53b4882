/*
 * Answers false to every remember-last-criteria question, reporting that none of the time, order,
 * Xilie or Xueke choices should carry over from the last search. It differs from
 * XuekeRememberCriteria only in the Xueke answer.
 */
package app.ui.listener;

import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

public class NoRememberCriteria implements Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria{
    public final ZhSearchFragment fragment;

    public NoRememberCriteria(ZhSearchFragment fragment){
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
        return false;
    }
}
