/*
 * Holds three per-worker switches: original URL, Referer header and proxy. clone copies them into
 * the snapshots that DownloadWorkerCreator saves.
 */
package com.uc.browser.download.downloader.impl;

public class DownloadWorkerCreateParams implements Cloneable {
    public boolean isUseOriginalUrl = false;
    public boolean isUseReferrer = true;
    public boolean isUseProxy = true;

    @Override
    public DownloadWorkerCreateParams clone() {
        try {
            return (DownloadWorkerCreateParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
