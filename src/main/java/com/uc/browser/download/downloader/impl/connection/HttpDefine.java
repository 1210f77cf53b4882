package com.uc.browser.download.downloader.impl.connection;

/** HTTP values the downloader's connections share. */
public class HttpDefine {
    public enum RequestMethod {
        GET,
        POST
    }
}
