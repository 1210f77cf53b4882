/*
 * Runs on the UI thread and puts a loaded guide list into the adapter of the personal page's
 * current tab.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import java.util.List;

public class MeSetListRunnable implements Runnable {
    public final MeLoadGuideRunnable listener;
    public final List guideList;
    public MeSetListRunnable(MeLoadGuideRunnable listener, List guideList){
        this.listener = listener;
        this.guideList = guideList;
    }
    @Override
    public void run() {
        ZhMeActivity activity = listener.activity;
        // selectIndex is read when this runs, not when loading started, so a tab switch in between
        // sends the list to the newly shown tab's adapter.
        activity.list.get(activity.selectIndex).adapter.setList(guideList);
    }
}
