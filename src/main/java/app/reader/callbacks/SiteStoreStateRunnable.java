/*
 * Applies a bookshelf check result to the add button: grey 已加入 when the site is stored, blue 加入书架
 * when it is not.
 */
package app.reader.callbacks;

import android.graphics.Color;

public class SiteStoreStateRunnable implements Runnable {
    public final SiteStoreCheckRunnable checkRunnable;
    public final boolean inStore;

    public SiteStoreStateRunnable(SiteStoreCheckRunnable checkRunnable, boolean inStore) {
        this.checkRunnable = checkRunnable;
        this.inStore = inStore;
    }

    @Override
    public void run() {
        checkRunnable.activity.addBookButton.setTextColor(Color.parseColor(inStore ? "#666666" : "#32A0FF"));
        checkRunnable.activity.addBookButton.setText(inStore ? "已加入" : "加入书架");
    }
}
