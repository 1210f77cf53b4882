/*
 * Finds a free name by inserting a counter before the extension and probing the directory. It
 * counts up from 1 until no file with that name exists.
 */
package com.uc.browser.download.downloader.impl;

import java.io.File;

/** Renames "a.apk" to the first free "a(1).apk", "a(2).apk", ... in the directory. */
public class DefaultDuplicateFileHandler implements IDuplicateFileHandler {
    @Override
    public String renameFrom(String path, String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps dot-leading names whole, so ".bashrc" becomes ".bashrc(1)". Only the last
        // dot splits, so "archive.tar.gz" becomes "archive.tar(1).gz".
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(path, candidate).exists()) {
                return candidate;
            }
        }
    }
}
