/*
 * Fills the fragment's likedContents with the document download list, then appends the guide
 * download list, on whatever thread runs it. The first list must be non-null and support addAll.
 */
package app.ui.listener;

import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.fragment.ZhSearchFragment;

public class LoadDownloadListsTask implements Runnable{
    public final ZhSearchFragment fragment;

    public LoadDownloadListsTask(ZhSearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
            fragment.likedContents = SdkApiImpl.getInstance().getMyDocumentDownloadList();
            fragment.likedContents.addAll(SdkApiImpl.getInstance().getMyGuideDownloadList());
    }
}
