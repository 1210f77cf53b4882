package app.ui.listener;

import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.fragment.ZhSearchFragment;

public class LoadDownloadListsTask implements Runnable{
    public final ZhSearchFragment f;

    public LoadDownloadListsTask(ZhSearchFragment f){
        this.f = f;
    }

    @Override
    public void run() {
            // Replaces the list with the document downloads, then appends the guide downloads. The
            // first list is changed in place, so it must be mutable.
            f.likedContents = SdkApiImpl.getInstance().getMyDocumentDownloadList();
            f.likedContents.addAll(SdkApiImpl.getInstance().getMyGuideDownloadList());
    }
}
