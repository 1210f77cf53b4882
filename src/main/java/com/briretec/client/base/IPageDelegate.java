/*
 * Callback contract for a page's lifecycle events, with the page as T; AHBaseFragment calls only
 * onPageResumed and onPagePaused, and startPageForResult covers launching a page for a result.
 */
package com.briretec.client.base;

import android.content.Intent;
import android.os.Bundle;

public interface IPageDelegate<T> {

    public void onPageStarted(T page);

    public void onPageStopped(T page);

    public void onPageCreated(T page, Bundle savedInstanceState);

    public void onPageDestroyed(T page);

    public void onPageResumed(T page);

    public void onPagePaused(T page);

    public void startPageForResult(Intent intent, int requestCode, Bundle options);

}
