/*
 * Fetches the guide download list from SdkApiImpl and hands it to MeSetListRunnable through
 * runOnUiThread, so the adapter is only updated on the UI thread.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import java.util.List;

import app.sdk.impl.SdkApiImpl;

public class MeLoadGuideRunnable implements Runnable {
    public final ZhMeActivity activity;

    public MeLoadGuideRunnable(ZhMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List myGuideDownloadList = SdkApiImpl.getInstance().getMyGuideDownloadList();
        activity.runOnUiThread(new MeSetListRunnable(this, myGuideDownloadList));
    }
}
