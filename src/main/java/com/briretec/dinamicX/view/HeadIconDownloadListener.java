/*
 * Notified after a downloaded head icon has been cached.
 */
package com.briretec.dinamicX.view;

public interface HeadIconDownloadListener {
    void onHappen();
}
